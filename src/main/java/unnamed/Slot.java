package unnamed;

// One tournament match: the two player ids and the frames each has won (-1 = not played yet).
public final class Slot
{
    public byte[] players;
    public byte[] results;

    public Slot() {
        this((byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1));
    }

    public Slot(final byte playerA, final byte playerB, final byte resultA, final byte resultB) {
        this.players = new byte[] { playerA, playerB };
        this.results = new byte[] { resultA, resultB };
    }

    public final byte getWinner() {
        return (this.results[0] > this.results[1]) ? this.players[0] : this.players[1];
    }
}
