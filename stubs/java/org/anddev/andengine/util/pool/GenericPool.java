package org.anddev.andengine.util.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1: keeps recycled items and hands out the last one recycled, making
 * a new one when none is left.
 */
public abstract class GenericPool<T> {
    private final List<T> mAvailableItems = new ArrayList<T>();

    protected abstract T onAllocatePoolItem();

    protected void onHandleRecycleItem(T pItem) {
    }

    protected void onHandleObtainItem(T pItem) {
    }

    public void batchAllocatePoolItems(int pCount) {
        for (int i = 0; i < pCount; i++) {
            this.mAvailableItems.add(onAllocatePoolItem());
        }
    }

    public T obtainPoolItem() {
        T item = this.mAvailableItems.isEmpty() ? onAllocatePoolItem() : this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
        onHandleObtainItem(item);
        return item;
    }

    public void recyclePoolItem(T pItem) {
        if (pItem == null) {
            throw new IllegalArgumentException("Cannot recycle null item");
        }
        onHandleRecycleItem(pItem);
        this.mAvailableItems.add(pItem);
    }
}
