package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import com.cytatia.app.alarm.clock.pro.R;

import java.lang.ref.WeakReference;

/**
 * Holds the alert dialog's views, plus layout ids read from the theme's alertDialogStyle.
 */
public final class AlertDialogController {
    public CharSequence mTitle;
    public AlertController$RecycleListView mListView;
    public Button mButtonPositive;
    public Button mButtonNegative;
    public Button mButtonNeutral;
    public NestedScrollView mScrollView;
    public Drawable mIcon;
    public ImageView mIconView;
    public TextView mTitleView;
    public TextView mMessageView;
    public View mCustomTitleView;
    public ListAdapter mAdapter;
    /**
     * -1 means no item is checked.
     */
    public int checkedItem = -1;
    public final IndexedCallback handler = new IndexedCallback(1, this);
    public final Context mContext;
    public final CompatAlertDialog mDialogInterface;
    public final Window mWindow;
    public final DialogRefHolder mDialogInterfaceWeakReference;
    public final int mAlertDialogLayout;
    public final int mListLayout;
    public final int mSingleChoiceItemLayout;
    public final int mListItemLayout;
    public final boolean mShowTitle;

    public AlertDialogController(Context context, CompatAlertDialog dialogInterface, Window window) {
        this.mContext = context;
        this.mDialogInterface = dialogInterface;
        this.mWindow = window;
        // The holder reaches the dialog only weakly. This controller still holds it strongly
        // through mDialogInterface.
        DialogRefHolder weakReference = new DialogRefHolder();
        weakReference.dialogRef = new WeakReference<>(dialogInterface);
        this.mDialogInterfaceWeakReference = weakReference;
        // Each index passed to the getters is a position in StyleableAttrs.ALERT_DIALOG.
        // Reordering that array changes which attribute each field receives. Missing ids fall back
        // to 0.
        final TypedArray attributes = context.obtainStyledAttributes(null, StyleableAttrs.ALERT_DIALOG, R.attr.alertDialogStyle, 0);
        this.mAlertDialogLayout = attributes.getResourceId(0, 0);
        attributes.getResourceId(2, 0);
        this.mListLayout = attributes.getResourceId(4, 0);
        attributes.getResourceId(5, 0);
        this.mSingleChoiceItemLayout = attributes.getResourceId(7, 0);
        this.mListItemLayout = attributes.getResourceId(3, 0);
        this.mShowTitle = attributes.getBoolean(6, true);
        attributes.getDimensionPixelSize(1, 0);
        // The TypedArray must be recycled after the last read, and must not be read afterwards.
        attributes.recycle();
        // Window features have to be requested before any content is set, so this runs in the
        // constructor.
        dialogInterface.getDelegate().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses preferred when given, otherwise fallback. When both are given, fallback is detached from
     * its parent so only preferred remains in the hierarchy.
     */
    public static ViewGroup inflateOrReplace(final View preferred, final View fallback) {
        if (preferred == null) {
            // A ViewStub is replaced by its inflated layout, and that layout is returned. This
            // only works once, since a stub has no parent after inflating.
            if (fallback instanceof ViewStub) {
                return (ViewGroup)((ViewStub)fallback).inflate();
            }
            // Returns null when both arguments are null.
            return (ViewGroup)fallback;
        }
        else {
            if (fallback != null) {
                ViewGroup group = null;
                final ViewParent parent = fallback.getParent();
                if (parent instanceof ViewGroup) {
                    group = (ViewGroup)parent;
                }
                if (group != null) {
                    group.removeView(fallback);
                }
            }
            if (preferred instanceof ViewStub) {
                return (ViewGroup)((ViewStub)preferred).inflate();
            }
            return (ViewGroup)preferred;
        }
    }


}
