/*
 * Shows a fixed set of fifteen joke categories as RecyclerView rows, each with a label and an
 * image, and passes row clicks to one outside listener. The constructor loads every label and
 * drawable from resources once. onCreateViewHolder inflates a row and makes the adapter its click
 * listener, and onBindViewHolder copies the category at a position into the holder's cached views.
 * A click reaches the listener given to setOnClickListener, which must be set before any row is
 * clicked, and getItem maps a position back to its Category.
 */
package com.bribezo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribezo.R;
import com.bribezo.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Filled once in the constructor and never changed afterwards, so a category's index here is
     * both its row position and the value getItem returns for that position.
     */
    private final List<Category> list;

    private View.OnClickListener onClickListener;

    public CategoryAdapter(Context context) {
        this.list = new ArrayList<>();

        // The order of these adds fixes the row order, so moving one changes which Category a
        // given position yields to click handlers.
        list.add(new Category(context.getResources().getString(R.string.imagenesGraciosas), ContextCompat.getDrawable(context, R.drawable.chistessinfondo)));
        list.add(new Category(context.getResources().getString(R.string.verdes), ContextCompat.getDrawable(context, R.drawable.verdes)));
        list.add(new Category(context.getResources().getString(R.string.Jaimito), ContextCompat.getDrawable(context, R.drawable.jaimito)));
        list.add(new Category(context.getResources().getString(R.string.feministas), ContextCompat.getDrawable(context, R.drawable.feministas)));
        list.add(new Category(context.getResources().getString(R.string.familiares), ContextCompat.getDrawable(context, R.drawable.familiares)));
        list.add(new Category(context.getResources().getString(R.string.machistas), ContextCompat.getDrawable(context, R.drawable.machistas)));
        list.add(new Category(context.getResources().getString(R.string.animales), ContextCompat.getDrawable(context, R.drawable.pig)));
        list.add(new Category(context.getResources().getString(R.string.trabajo), ContextCompat.getDrawable(context, R.drawable.trabajo)));
        list.add(new Category(context.getResources().getString(R.string.borrachos), ContextCompat.getDrawable(context, R.drawable.borrachos)));
        list.add(new Category(context.getResources().getString(R.string.locos), ContextCompat.getDrawable(context, R.drawable.locos)));
        list.add(new Category(context.getResources().getString(R.string.gallegos), ContextCompat.getDrawable(context, R.drawable.gallego)));
        list.add(new Category(context.getResources().getString(R.string.lepe), ContextCompat.getDrawable(context, R.drawable.lepe)));
        list.add(new Category(context.getResources().getString(R.string.dinero), ContextCompat.getDrawable(context, R.drawable.dinero)));
        list.add(new Category(context.getResources().getString(R.string.medicos), ContextCompat.getDrawable(context, R.drawable.medicos)));
        list.add(new Category(context.getResources().getString(R.string.variados), ContextCompat.getDrawable(context, R.drawable.variados)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chiste_row, parent, false);
        // Every row shares the adapter as its listener, so the outside listener receives only the
        // clicked row view and must work out the position itself before calling getItem.
        view.setOnClickListener(this);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only CategoryViewHolder is ever created by onCreateViewHolder, so this check always
        // passes.
        if (holder instanceof CategoryViewHolder) {
            Category category = list.get(position);
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.titleTextView.setText(category.getName());
            categoryViewHolder.imageView.setImageDrawable(category.getImage());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so a click before setOnClickListener has been called throws
        // NullPointerException.
        onClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public Category getItem(int pos) {
        return list.get(pos);
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleTextView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so binding a recycled row only sets its
            // text and image.
            this.imageView = (ImageView) itemView.findViewById(R.id.image_category);
            this.titleTextView = (TextView) itemView.findViewById(R.id.title_category);
        }
    }
}
