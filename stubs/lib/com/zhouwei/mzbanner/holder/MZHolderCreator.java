/*
 * Stand-in for the MZBannerView library, which no registry serves here: only the members this
 * app calls, written from its callers.
 */
package com.zhouwei.mzbanner.holder;

/**
 * 为每一页创建一个 ViewHolder。
 */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
