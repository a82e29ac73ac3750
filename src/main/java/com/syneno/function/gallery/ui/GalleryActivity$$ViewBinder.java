/*
 * Attaches click handlers for seven views of a GalleryActivity. bind finds each view by id through
 * the Finder and gives it a DebouncingOnClickListener. That listener calls the matching
 * no-argument handler method on the target. No reference to a view or listener is kept in this
 * class, so there is nothing to release afterwards.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syneno.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The last argument names the handler method. findRequiredView fails when the id is absent
        // from source, and its error can then say which binding needed the view.
        view = finder.findRequiredView(source, R.id.num_layout, "method 'onNumLayoutClicked'");
        // DebouncingOnClickListener ignores further clicks until the current one has been
        // dispatched, so a quick double tap reaches onNumLayoutClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNumLayoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.back, "method 'onBackBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.share, "method 'onShareBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.delete, "method 'onDeleteBtnClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteBtnClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_premium, "method 'onAlbumBtnCrown'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumBtnCrown();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_settings, "method 'onAlbumBtnSettings'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumBtnSettings();
            }
        });
    }

    /**
     * Left empty because bind stores nothing on this object. The listeners live on the views
     * themselves and go away with them.
     */
    @Override
    public void unbind(T target) {
    }
}
