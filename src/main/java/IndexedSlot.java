// Menu entry that only carries an index.
public final class IndexedSlot extends Widget2 {
    public IndexedSlot()      { }
    /**
     * Stores i in Widget2.index; the no-argument form leaves it 0.
     */
    public IndexedSlot(int i) { this.index = i; }
}
