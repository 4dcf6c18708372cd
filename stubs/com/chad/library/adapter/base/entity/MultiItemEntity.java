// Stand-in for the list adapter helper's MultiItemEntity (2.x API as the app calls it).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
