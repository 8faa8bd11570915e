/*
 * Carries the CCMainActivity that the update check works against.
 */
package com.melnovio.client;

public final class UpdateDialogHolder {
    public final CCMainActivity owner;

    public UpdateDialogHolder(CCMainActivity owner) {
        this.owner = owner;
    }
}
