/*
 * Holds a SparseStore, and its a() override returns normally only when that store is empty.
 */
package app.viewmodel;

import androidx.lifecycle.J_2;

import app.collection.SparseStore;

public class StoreViewModel extends J_2 {
    public final SparseStore store = new SparseStore();

    @Override
    public final void a() {
        SparseStore store = this.store;
        // An empty store skips the throw, clears nothing and leaves size at 0.
        int size = store.size;
        if (size > 0) {
            // any remaining entry is rejected with a ClassCastException
            store.values[0].getClass();
            throw new ClassCastException();
        }
        Object[] values = store.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
