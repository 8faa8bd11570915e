package androidx.appcompat.view.menu;

/**
 * A named symbol.
 */
public final class q_2 {
    public final int kind;
    public final String symbol;

    public q_2(int kind, String symbol) {
        this.kind = kind;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
