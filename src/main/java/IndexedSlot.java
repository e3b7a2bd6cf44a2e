// Menu entry that only carries an index.
public final class IndexedSlot extends MenuItem {
    public IndexedSlot()      { }
    /**
     * Stores i in MenuItem.index; the no-argument form leaves it 0.
     */
    public IndexedSlot(int i) { this.index = i; }
}
