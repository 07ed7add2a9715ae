/*
 * Shows a dialog listing twelve promoted apps, each tile with an icon, a caption and a status line
 * that says whether that app is installed, plus a counter of how many are installed. onCreateView
 * first makes sure mCrossMarketingList holds at least twelve entries, replacing it with a built-in
 * list if not. Each slot then merges a placeholder entity with the list entry at the same index,
 * loads the icon with Glide, and wires a click that launches the installed app or opens its store
 * link. getInstalledAppsCount repeats the same per-index package choice to fill the counter. All
 * tiles and the OK button share one pair of bounce animators through setTouchEffect, and every
 * dismissal notifies the optional listener.
 */
package com.dorratro.book.animals.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dorratro.book.animals.R;
import com.dorratro.book.animals.utility.MySoundManager;

import java.util.ArrayList;

/**
 * The list and listener are plain fields and are not written to savedInstanceState, so a fragment
 * the system recreates through the no-argument constructor starts with both null and falls back to
 * the built-in list.
 */
public class MoreDialogFragment extends DialogFragment{

    /**
     * Callback that onDismiss fires after the framework has handled the dismissal, whether it came
     * from OK, a tile click or the dialog being closed another way.
     */
    public interface onCustomDismissListener {
        public void onDismiss();
    }

    private MySoundManager mMySoundManager;
    /**
     * One AnimatorSet is shared by every touchable view; setTouchEffect re-targets it on each
     * touch, so only one view can shrink at a time.
     */
    private AnimatorSet mButtonInAnimator;
    /**
     * Shared the same way as the press animator; it restores whichever view it was last targeted
     * at.
     */
    private AnimatorSet mButtonOutAnimator;
    /**
     * Per-slot overrides indexed 0 to 11; a null entry or null field at an index leaves that
     * slot's placeholder value in place.
     */
    private ArrayList<CrossMarketingEntity> mCrossMarketingList;

    private onCustomDismissListener mListener;

    /**
     * Takes no arguments; callers configure the instance through setCrossMarketing and setListener
     * before it is shown.
     */
    public static MoreDialogFragment newInstance() {
        return new MoreDialogFragment();
    }

    /**
     * Must be called before onCreateView runs to have any effect. A list shorter than twelve is
     * discarded there and replaced, not padded.
     */
    public void setCrossMarketing(ArrayList<CrossMarketingEntity> list) {
        mCrossMarketingList = list;
    }

    public void setListener(onCustomDismissListener listener) {
        mListener = listener;
    }

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * dialog.
     */
    public MoreDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before the dialog is built, for the no-title style and theme to
        // apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);

        // The cast requires each animator resource to have a set as its root element; a single
        // animator would throw ClassCastException here.
        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_small_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_small_out);

        // Sound manager used by the OK button and by every tile click to play the tap sound.
        mMySoundManager = MySoundManager.getInstance(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        // Runs after super so the listener sees the dialog already dismissed; a null listener is
        // skipped.
        if (mListener != null) mListener.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more, container, false);

        // Runs before any slot is built, so from here on mCrossMarketingList is non-null and has
        // at least twelve entries.
        setupCrossMarketing();

        // Four typefaces are loaded from assets each time the view is created; the share_btn
        // status labels all share the Cooper face.
        Typeface fontPorky = Typeface.createFromAsset(getActivity().getAssets(), "fonts/porky_sheavy.ttf");
        Typeface fontSeverina = Typeface.createFromAsset(getActivity().getAssets(), "fonts/severina.ttf");
        Typeface fontGretoon = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gretoon.ttf");
        Typeface fontCooper = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");

        TextView textViewTitle = view.findViewById(R.id.share_title);
        textViewTitle.setTypeface(fontPorky);

        TextView textViewCount = view.findViewById(R.id.share_count);
        textViewCount.setTypeface(fontSeverina);

        TextView textViewOk = view.findViewById(R.id.share_ok);
        textViewOk.setTypeface(fontGretoon);
        // The OK button plays the tap sound and then dismisses, which triggers onDismiss and the
        // listener.
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMySoundManager.playTap();
                dismiss();
            }
        });
        // Only the bounce is added here; the touch listener returns false, so this click listener
        // still receives the click.
        setTouchEffect(textViewOk);

        TextView textViewBtn1 = view.findViewById(R.id.share_btn_1);
        textViewBtn1.setTypeface(fontCooper);

        TextView textViewBtn2 = view.findViewById(R.id.share_btn_2);
        textViewBtn2.setTypeface(fontCooper);

        TextView textViewBtn3 = view.findViewById(R.id.share_btn_3);
        textViewBtn3.setTypeface(fontCooper);

        TextView textViewBtn4 = view.findViewById(R.id.share_btn_4);
        textViewBtn4.setTypeface(fontCooper);

        TextView textViewBtn5 = view.findViewById(R.id.share_btn_5);
        textViewBtn5.setTypeface(fontCooper);

        TextView textViewBtn6 = view.findViewById(R.id.share_btn_6);
        textViewBtn6.setTypeface(fontCooper);

        TextView textViewBtn7 = view.findViewById(R.id.share_btn_7);
        textViewBtn7.setTypeface(fontCooper);

        TextView textViewBtn8 = view.findViewById(R.id.share_btn_8);
        textViewBtn8.setTypeface(fontCooper);

        TextView textViewBtn9 = view.findViewById(R.id.share_btn_9);
        textViewBtn9.setTypeface(fontCooper);

        TextView textViewBtn10 = view.findViewById(R.id.share_btn_10);
        textViewBtn10.setTypeface(fontCooper);

        TextView textViewBtn11 = view.findViewById(R.id.share_btn_11);
        textViewBtn11.setTypeface(fontCooper);

        TextView textViewBtn12 = view.findViewById(R.id.share_btn_12);
        textViewBtn12.setTypeface(fontCooper);

        TextView textViewCaption1 = view.findViewById(R.id.share_text_1);
        TextView textViewCaption2 = view.findViewById(R.id.share_text_2);
        TextView textViewCaption3 = view.findViewById(R.id.share_text_3);
        TextView textViewCaption4 = view.findViewById(R.id.share_text_4);
        TextView textViewCaption5 = view.findViewById(R.id.share_text_5);
        TextView textViewCaption6 = view.findViewById(R.id.share_text_6);
        TextView textViewCaption7 = view.findViewById(R.id.share_text_7);
        TextView textViewCaption8 = view.findViewById(R.id.share_text_8);
        TextView textViewCaption9 = view.findViewById(R.id.share_text_9);
        TextView textViewCaption10 = view.findViewById(R.id.share_text_10);
        TextView textViewCaption11 = view.findViewById(R.id.share_text_11);
        TextView textViewCaption12 = view.findViewById(R.id.share_text_12);

        ImageView imageViewIcon1 = view.findViewById(R.id.share_image_1);
        ImageView imageViewIcon2 = view.findViewById(R.id.share_image_2);
        ImageView imageViewIcon3 = view.findViewById(R.id.share_image_3);
        ImageView imageViewIcon4 = view.findViewById(R.id.share_image_4);
        ImageView imageViewIcon5 = view.findViewById(R.id.share_image_5);
        ImageView imageViewIcon6 = view.findViewById(R.id.share_image_6);
        ImageView imageViewIcon7 = view.findViewById(R.id.share_image_7);
        ImageView imageViewIcon8 = view.findViewById(R.id.share_image_8);
        ImageView imageViewIcon9 = view.findViewById(R.id.share_image_9);
        ImageView imageViewIcon10 = view.findViewById(R.id.share_image_10);
        ImageView imageViewIcon11 = view.findViewById(R.id.share_image_11);
        ImageView imageViewIcon12 = view.findViewById(R.id.share_image_12);

        // Each share_root container is the clickable tile for one slot; setRootListener later
        // attaches its click handler, and setTouchEffect gives it the bounce.
        LinearLayout rootLayout1 = view.findViewById(R.id.share_root_1);
        setTouchEffect(rootLayout1);
        LinearLayout rootLayout2 = view.findViewById(R.id.share_root_2);
        setTouchEffect(rootLayout2);
        LinearLayout rootLayout3 = view.findViewById(R.id.share_root_3);
        setTouchEffect(rootLayout3);
        LinearLayout rootLayout4 = view.findViewById(R.id.share_root_4);
        setTouchEffect(rootLayout4);
        LinearLayout rootLayout5 = view.findViewById(R.id.share_root_5);
        setTouchEffect(rootLayout5);
        LinearLayout rootLayout6 = view.findViewById(R.id.share_root_6);
        setTouchEffect(rootLayout6);
        LinearLayout rootLayout7 = view.findViewById(R.id.share_root_7);
        setTouchEffect(rootLayout7);
        LinearLayout rootLayout8 = view.findViewById(R.id.share_root_8);
        setTouchEffect(rootLayout8);
        LinearLayout rootLayout9 = view.findViewById(R.id.share_root_9);
        setTouchEffect(rootLayout9);
        LinearLayout rootLayout10 = view.findViewById(R.id.share_root_10);
        setTouchEffect(rootLayout10);
        LinearLayout rootLayout11 = view.findViewById(R.id.share_root_11);
        setTouchEffect(rootLayout11);
        LinearLayout rootLayout12 = view.findViewById(R.id.share_root_12);
        setTouchEffect(rootLayout12);

        // These twelve identical entities are fallbacks only; any non-null name, store URL or
        // package name in mCrossMarketingList at the same index replaces them.
        ArrayList<CrossMarketingEntity> list = new ArrayList<>();
        CrossMarketingEntity market1 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        // Slot indexes run from 0 to 11, so caption, icon, tile and status label 1 pair with list
        // index 0.
        setupCrossMarketing(market1, 0,  textViewCaption1, imageViewIcon1, rootLayout1, textViewBtn1);

        CrossMarketingEntity market2 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market2, 1, textViewCaption2, imageViewIcon2, rootLayout2, textViewBtn2);

        CrossMarketingEntity market3 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market3, 2, textViewCaption3, imageViewIcon3, rootLayout3, textViewBtn3);

        CrossMarketingEntity market4 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market4, 3, textViewCaption4, imageViewIcon4, rootLayout4, textViewBtn4);

        CrossMarketingEntity market5 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market5, 4, textViewCaption5, imageViewIcon5, rootLayout5, textViewBtn5);

        CrossMarketingEntity market6 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market6, 5, textViewCaption6, imageViewIcon6, rootLayout6, textViewBtn6);

        CrossMarketingEntity market7 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market7, 6, textViewCaption7, imageViewIcon7, rootLayout7, textViewBtn7);

        CrossMarketingEntity market8 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market8, 7, textViewCaption8, imageViewIcon8, rootLayout8, textViewBtn8);

        CrossMarketingEntity market9 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market9, 8, textViewCaption9, imageViewIcon9, rootLayout9, textViewBtn9);

        CrossMarketingEntity market10 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market10, 9, textViewCaption10, imageViewIcon10, rootLayout10, textViewBtn10);

        CrossMarketingEntity market11 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market11, 10, textViewCaption11, imageViewIcon11, rootLayout11, textViewBtn11);

        CrossMarketingEntity market12 = new CrossMarketingEntity("market://details?id=com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(market12, 11, textViewCaption12, imageViewIcon12, rootLayout12, textViewBtn12);

        // This local list exists only to feed getInstalledAppsCount, which reads exactly indexes 0
        // to 11 and so needs all twelve entries added.
        list.add(market1);
        list.add(market2);
        list.add(market3);
        list.add(market4);
        list.add(market5);
        list.add(market6);
        list.add(market7);
        list.add(market8);
        list.add(market9);
        list.add(market10);
        list.add(market11);
        list.add(market12);

        // The count is worked out once, when the view is built. For example, with three of the
        // twelve resolved packages installed the label reads " 3 / 12 ", with a space on each
        // side.
        textViewCount.setText(" " + String.valueOf(getInstalledAppsCount(list)) + " / 12 ");

        return view;
    }

    /**
     * Decides installation by asking PackageManager for the package info: a returned value means
     * installed, and any exception means not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        // With a null context, such as a fragment no longer attached to its activity, the package
        // is reported as not installed.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // GET_ACTIVITIES only widens what is fetched; the call itself is what tells installed
            // from not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            Log.e("MoreDialogFragment", "error: " + e.toString());
            return false;
        }
    }

    /**
     * Fills one slot: it resolves the URL, caption and package (list entry first, placeholder
     * second), loads the icon, checks installation once, and uses that one result for both the
     * click action and the status text.
     */
    private void setupCrossMarketing(CrossMarketingEntity market, int index, TextView textViewCaption, ImageView imageViewIcon, View rootLayout, TextView textViewStatus) {
        String url = market.getStoreUrl();
        String text = market.getName();
        String packagename = market.getPackageName();
        // The size check keeps short lists from throwing; after setupCrossMarketing() the list
        // always has at least twelve entries, so this branch is skipped only for a null entry.
        if (mCrossMarketingList != null && mCrossMarketingList.size() > index && mCrossMarketingList.get(index) != null) {
            // A remote icon URL takes priority over the drawable resource; it gets a placeholder
            // while loading and skips the disk cache, so it is fetched again each time.
            if (mCrossMarketingList.get(index).getIconUrl() != null) {
                Glide.with(this)
                        .load(mCrossMarketingList.get(index).getIconUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.background_main_dialog_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageViewIcon);
            } else {
                // Without a URL the entry's icon resource is loaded through Glide too, so both
                // paths get the same center crop and cross-fade.
                Glide.with(this)
                        .load(mCrossMarketingList.get(index).getIconRes())
                        .apply(new RequestOptions().centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageViewIcon);
            }
            // Each field is overridden on its own, so an entry with only a name still keeps the
            // placeholder's store URL and package name.
            if (mCrossMarketingList.get(index).getStoreUrl() != null) {
                url = mCrossMarketingList.get(index).getStoreUrl();
            }
            if (mCrossMarketingList.get(index).getName() != null) {
                text = mCrossMarketingList.get(index).getName();
            }
            if (mCrossMarketingList.get(index).getPackageName() != null) {
                packagename = mCrossMarketingList.get(index).getPackageName();
            }
        } else {
            // A null entry at this index shows the first built-in icon, while the caption and link
            // come from the placeholder.
            Glide.with(this)
                    .load(R.drawable.ic_1)
                    .apply(new RequestOptions().centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageViewIcon);
        }
        textViewCaption.setText(text);
        // Runs once per view creation; the result is captured in the click listener and not
        // refreshed while the dialog stays open.
        boolean install = isPackageInstalled(packagename, getActivity());
        setRootListener(url, rootLayout, install, packagename);
        // The status label always starts with "ADS : " and then shows the play string for
        // installed apps or the free string for the rest.
        if (install) {
            textViewStatus.setText("ADS : " + getString(R.string.more_dialog_play));
        } else {
            textViewStatus.setText("ADS : " + getString(R.string.more_dialog_free));
        }
    }

    /**
     * Assumes list has at least twelve entries and throws IndexOutOfBoundsException otherwise. For
     * each index it picks the package name the same way setupCrossMarketing does, then counts the
     * installed ones, giving a result from 0 to 12.
     */
    private int getInstalledAppsCount(ArrayList<CrossMarketingEntity> list) {
        int count = 0;
        boolean install;
        // Start with the placeholder's package for index 0; a non-null package name in the
        // configured entry replaces it.
        String packagename = list.get(0).getPackageName();
        // Unlike setupCrossMarketing, this repeats the null and size checks itself, so every one
        // of the twelve index blocks stands alone.
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 0 && mCrossMarketingList.get(0) != null && mCrossMarketingList.get(0).getPackageName() != null) {
            packagename = mCrossMarketingList.get(0).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(1).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 1 && mCrossMarketingList.get(1) != null && mCrossMarketingList.get(1).getPackageName() != null) {
            packagename = mCrossMarketingList.get(1).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(2).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 2 && mCrossMarketingList.get(2) != null && mCrossMarketingList.get(2).getPackageName() != null) {
            packagename = mCrossMarketingList.get(2).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(3).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 3 && mCrossMarketingList.get(3) != null && mCrossMarketingList.get(3).getPackageName() != null) {
            packagename = mCrossMarketingList.get(3).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(4).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 4 && mCrossMarketingList.get(4) != null && mCrossMarketingList.get(4).getPackageName() != null) {
            packagename = mCrossMarketingList.get(4).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(5).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 5 && mCrossMarketingList.get(5) != null && mCrossMarketingList.get(5).getPackageName() != null) {
            packagename = mCrossMarketingList.get(5).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(6).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 6 && mCrossMarketingList.get(6) != null && mCrossMarketingList.get(6).getPackageName() != null) {
            packagename = mCrossMarketingList.get(6).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(7).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 7 && mCrossMarketingList.get(7) != null && mCrossMarketingList.get(7).getPackageName() != null) {
            packagename = mCrossMarketingList.get(7).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(8).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 8 && mCrossMarketingList.get(8) != null && mCrossMarketingList.get(8).getPackageName() != null) {
            packagename = mCrossMarketingList.get(8).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(9).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 9 && mCrossMarketingList.get(9) != null && mCrossMarketingList.get(9).getPackageName() != null) {
            packagename = mCrossMarketingList.get(9).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(10).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 10 && mCrossMarketingList.get(10) != null && mCrossMarketingList.get(10).getPackageName() != null) {
            packagename = mCrossMarketingList.get(10).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        packagename = list.get(11).getPackageName();
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 11 && mCrossMarketingList.get(11) != null && mCrossMarketingList.get(11).getPackageName() != null) {
            packagename = mCrossMarketingList.get(11).getPackageName();
        }
        install = isPackageInstalled(packagename, getActivity());
        if (install) count++;
        // Duplicate package names across slots are counted once per slot, so twelve slots naming
        // the same installed app give 12.
        return count;
    }

    /**
     * The parameters are final because the anonymous click listener captures them; the installed
     * flag is fixed at the moment the view was built.
     */
    private void setRootListener(final String strUri, final View rootView, final boolean install, final String packagename) {
        // The URI is parsed once, when the listener is set up, not on each click.
        final Uri uri = Uri.parse(strUri);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMySoundManager.playTap();
                // For an installed app this starts its launcher activity; otherwise it opens the
                // store link.
                if (install) {
                    Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packagename);
                    startActivity(i);
                } else {
                    // ACTION_VIEW on the store URI; when no activity can handle it, the exception
                    // is logged and the dialog still closes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("MoreDialogFragment", "error: " + e.toString());
                    }
                }
                // Every tile click dismisses the dialog after it starts its activity, which also
                // fires the dismiss listener.
                dismiss();
            }
        });
    }

    /**
     * Adds a press-and-release bounce with the shared animators. Down shrinks the view, and up,
     * cancel, or a move outside the view's bounds brings it back to full size.
     */
    private void setTouchEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The view's bounds are turned into screen coordinates so they can be compared
                // with getRawX and getRawY, which are also in screen coordinates.
                Rect rect = new Rect();
                int l[] = new int[2];
                view.getDrawingRect(rect);
                view.getLocationOnScreen(l);
                // getDrawingRect gives local bounds; offsetting by the on-screen position moves
                // them. For example, a 100x50 view at screen (200, 300) becomes the rectangle
                // 200,300 to 300,350.
                rect.offset(l[0], l[1]);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Re-targeting is needed because the animator is shared; without it the press
                    // would animate whichever view was touched last.
                    mButtonInAnimator.setTarget(view);
                    mButtonInAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // If the press animation is still running on release, a one-shot listener
                    // queues the release animation to start when the press animation ends.
                    if (mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener(){
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Removing all listeners makes the chained listener one-shot, so
                                // later press animations do not trigger an extra release
                                // animation.
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }

                    // The 0.01 tolerance treats a view as already at rest when its scale is close
                    // to 1: a scale of 0.95 differs by 0.05 and gets the release animation, while
                    // 1.0 is left alone.
                    if (!mButtonOutAnimator.isRunning() && Math.abs(view.getScaleX() - 1f) > 0.01) {
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // The restore happens only once the finger leaves the view's screen bounds;
                    // moves inside the bounds change nothing.
                    if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                        // The isRunning check stops repeated move events from restarting the
                        // release animation on every frame outside the bounds.
                        if (!mButtonOutAnimator.isRunning() && Math.abs(view.getScaleX() - 1f) > 0.01) {
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }
                    }

                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancel is handled like up, chaining the release after any running press
                    // animation, except that the press animator is not cancelled first.
                    if (mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener(){
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }

                    if (!mButtonOutAnimator.isRunning() && Math.abs(view.getScaleX() - 1f) > 0.01) {
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs after the animation starts.
                return false;
            }
        });
    }


    /**
     * Builds the built-in list of twelve apps, each with store URL, package name, caption and
     * drawable icon, whenever the configured list is missing or too short.
     */
    private void setupCrossMarketing() {
        // A list with eleven or fewer entries is discarded completely rather than merged, so a
        // partial list passed to setCrossMarketing never shows.
        if (mCrossMarketingList == null || mCrossMarketingList.size() < 12) {
            // A new list is created, so the caller's list object is not changed.
            mCrossMarketingList = new ArrayList<CrossMarketingEntity>();
            String url = "market://details?id=com.adult.coloring.book.pages&referrer=utm_source%3Dcross_animals";
            String packagename = "com.adult.coloring.book.pages";
            String text = "Best Coloring Book";
            // The five-argument form supplies the drawable icon; the second argument is null here,
            // and setupCrossMarketing reads the drawable only when getIconUrl is null.
            CrossMarketingEntity market1 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_1);

            url = "market://details?id=com.bros.game.bubble.shooter.alice.in.wonderland&referrer=utm_source%3Dcross_unicorn";
            packagename = "com.bros.game.bubble.shooter.alice.in.wonderland";
            text = "Alice In Bubbleland";
            CrossMarketingEntity market2 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_2);

            url = "market://details?id=com.rms.gamesforkids.painting.cars&referrer=utm_source%3Dcross_animals";
            packagename = "com.rms.gamesforkids.painting.cars";
            text = "Cars Coloring Book";
            CrossMarketingEntity market3 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_3);

            url = "market://details?id=com.rms.gamesforkids.coloring.princess&referrer=utm_source%3Dcross_animals";
            packagename = "com.rms.gamesforkids.coloring.princess";
            text = "Princess Coloring Book";
            CrossMarketingEntity market4 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_4);

            url = "market://details?id=com.twobros.gamesfor.kids.unicorn.memory.game&referrer=utm_source%3Dcross_animals";
            packagename = "com.twobros.gamesfor.kids.unicorn.memory.game";
            text = "Unicorns Memory Game";
            CrossMarketingEntity market5 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_5);

            url = "market://details?id=com.bros.games.coloring.game.kids.unicorn&referrer=utm_source%3Dcross_animals";
            packagename = "com.bros.games.coloring.game.kids.unicorn";
            text = "Unicorns Coloring Book";
            CrossMarketingEntity market6 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_6);

            url = "market://details?id=com.bros.memory.games.planes&referrer=utm_source%3Dcross_animals";
            packagename = "com.bros.memory.games.planes";
            text = "Planes Memory Game";
            CrossMarketingEntity market7 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_7);

            url = "market://details?id=com.rms.gamesforkids.painting.christmas&referrer=utm_source%3Dcross_animals";
            packagename = "com.rms.gamesforkids.painting.christmas";
            text = "Christmas Coloring Book";
            CrossMarketingEntity market8 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_8);

            url = "market://details?id=com.rmsgamesforkids.colorslearning&referrer=utm_source%3Dcross_animals";
            packagename = "com.rmsgamesforkids.colorslearning";
            text = "Colors Learning Game";
            CrossMarketingEntity market9 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_9);

            url = "market://details?id=com.rmsgamesforkids.xylophone&referrer=utm_source%3Dcross_animals";
            packagename = "com.rmsgamesforkids.xylophone";
            text = "Xylophone Game";
            CrossMarketingEntity market10 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_10);

            url = "market://details?id=com.rms.gamesforkids.painting.helloween&referrer=utm_source%3Dcross_animals";
            packagename = "com.rms.gamesforkids.painting.helloween";
            text = "Halloween Coloring Book";
            CrossMarketingEntity market11 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_11);

            url = "market://details?id=com.developdroid.mathforkids&referrer=utm_source%3Dcross_animals";
            packagename = "com.developdroid.mathforkids";
            text = "Math Game For Kids";
            CrossMarketingEntity market12 = new CrossMarketingEntity(url, null, packagename, text, R.drawable.ic_12);

            // Order matters: the entry's position here is the slot index, so the first entry fills
            // tile 1 and the last fills tile 12.
            mCrossMarketingList.add(market1);
            mCrossMarketingList.add(market2);
            mCrossMarketingList.add(market3);
            mCrossMarketingList.add(market4);
            mCrossMarketingList.add(market5);
            mCrossMarketingList.add(market6);
            mCrossMarketingList.add(market7);
            mCrossMarketingList.add(market8);
            mCrossMarketingList.add(market9);
            mCrossMarketingList.add(market10);
            mCrossMarketingList.add(market11);
            mCrossMarketingList.add(market12);
        }
    }

}
