package com.vk.music.view.adapter;

import android.support.v7.widget.RecyclerView;

/** A list adapter over items of one type. */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
