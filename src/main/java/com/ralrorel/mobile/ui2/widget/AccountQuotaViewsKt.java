/*
 * Styles the quota widgets of AccountView from one QuotaData. The full flag picks either the theme
 * attention color or the default color for text, progress bars and segmented drawables. The unit
 * type, together with the full and almost-full flags, picks a message for an info line or hides
 * it. Each public bind or set method hands straight off to one private apply method, so the
 * behavior lives in the private methods. No state is kept apart from a constant switch, read
 * through isEnabled, which AccountView checks to choose how it writes quota text.
 */
package com.ralrorel.mobile.ui2.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.mobile.ui2.widget.AccountView.QuotaData;
import com.ralrorel.mobile.util.ColorUtil;

/**
 * Quota views helpers to display quota info.
 * See {@link AccountView.QuotaData} and {@link AccountProgressFrame}.
 */

public final class AccountQuotaViewsKt {
    /**
     * Constant switch that AccountView reads to choose between separate used and total texts and
     * the combined or two-tone texts; because it is a final true value, isEnabled returns true.
     */
    private static final boolean enabled = true;

    public static final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the text color of the provided {@code targetView}
     * based on {@code quotaData}.
     */
    public static final void bindTextColor(TextView targetView,
            QuotaData quotaData) {
        applyTextColor(targetView, quotaData);
    }

    /**
     * Sets the tint of the provided {@code progressView}
     * based on {@code quotaData}.
     */
    public static final void bindProgressTint(ProgressBar progressView,
            QuotaData quotaData) {
        applyProgressTint(progressView, quotaData);
    }

    /**
     * Sets the tint of the provided {@code segmentedProgressDrawable}
     * based on {@code quotaData}.
     */
    public static final void bindDrawableTint(
            SegmentedProgressDrawable segmentedProgressDrawable,
            Context context,
            QuotaData quotaData) {
        applyDrawableTint(segmentedProgressDrawable, context, quotaData);
    }

    /**
     * Sets text to the provided {@code targetView} where the
     * used value is colored with textColorPrimary
     * and the separator and label with textColorSecondary.
     */
    public static final void setUnlimitedText(TextView targetView,
            String usedText,
            String separator,
            int labelRes) {
        applyTwoToneText(targetView, usedText, separator, labelRes);
    }

    /**
     * Fills and shows the info line for full or almost-full quotas and hides it otherwise; see
     * applyQuotaInfo.
     */
    public static final void bindQuotaInfo(final TextView targetView,
            QuotaData quotaData) {
        applyQuotaInfo(targetView, quotaData);
    }

    /**
     * When the quota is full, the theme attention color tints both the bar's progress tint list
     * and its current progress drawable; otherwise both are cleared to null. Clearing matters when
     * the same bar is bound again, because a bar that was once full would otherwise keep the
     * attention tint. The drawable is tinted as well as the view, so a drawable that AccountView
     * swapped in beforehand, such as the segmented one, also gets the color.
     */
    private static void applyProgressTint(ProgressBar progressView, QuotaData quotaData) {
        ColorStateList colorStateList;
        if (quotaData.isFull()) {
            colorStateList = ColorStateList.valueOf(ColorUtil.getThemeColor(ColorUtil.INSTANCE, progressView.getContext(), R.attr.themedAttentionColor, 0, 4, null));
            progressView.setProgressTintList(colorStateList);
            progressView.getProgressDrawable().setTintList(colorStateList);
        } else {
            progressView.setProgressTintList(null);
            progressView.getProgressDrawable().setTintList(null);
        }
    }


    /**
     * Both branches set a color, so the text never keeps a color from an earlier bind: full quotas
     * get the attention color and all others get the platform secondary text color.
     */
    private static void applyTextColor(TextView targetView, QuotaData quotaData) {
        if (quotaData.isFull()) {
            targetView.setTextColor(ColorUtil.getThemeColor(ColorUtil.INSTANCE, targetView.getContext(), R.attr.themedAttentionColor, 0, 4, null));
        } else {
            targetView.setTextColor(ColorUtil.getThemeColor(ColorUtil.INSTANCE, targetView.getContext(), android.R.attr.textColorSecondary, 0, 4, null));
        }
    }

    /**
     * AccountView calls this only for item quotas, because only those get a segmented drawable;
     * the drawable passed in must be non-null.
     */
    private static void applyDrawableTint(SegmentedProgressDrawable progressDrawable, Context context, QuotaData quotaData) {
        if (quotaData.isFull()) {
            progressDrawable.setTintList(ColorStateList.valueOf(ColorUtil.getThemeColor(ColorUtil.INSTANCE, context, R.attr.themedAttentionColor, 0, 4, null)));
        } else {
            progressDrawable.setTintList(null);
        }
    }

    /**
     * Builds one styled string from usedText, the separator and the label resource. For usedText
     * "12" (2 chars) and separator " / ", the primary color covers [0, 2) and the secondary color
     * runs from 2 to the end, taking in both separator and label. The two spans meet at
     * usedText.length(), so every character gets exactly one color.
     */
    private static void applyTwoToneText(TextView targetView, String usedText, String separator, int labelRes) {
        String localizedLabel = separator + targetView.getContext().getString(labelRes);

        int primaryColor = ColorUtil.getThemeColor(ColorUtil.INSTANCE, targetView.getContext(), android.R.attr.textColorPrimary, 0, 4, null);
        int secondaryColor = ColorUtil.getThemeColor(ColorUtil.INSTANCE, targetView.getContext(), android.R.attr.textColorSecondary, 0, 4, null);

        SpannableString descriptionText = new SpannableString(usedText + localizedLabel);
        descriptionText.setSpan(new ForegroundColorSpan(primaryColor), 0, usedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        descriptionText.setSpan(new ForegroundColorSpan(secondaryColor), usedText.length(), descriptionText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        targetView.setText(descriptionText);
    }

    /**
     * Chooses the message by unit type, then checks full before almost-full, so a quota with both
     * flags set shows the full message. The view is made visible only when a message is set and
     * hidden otherwise, so it never shows text left from an earlier bind.
     */
    private static void applyQuotaInfo(TextView targetView, QuotaData quotaData) {
        switch (quotaData.getUnitType()) {
            // Item quotas pass the total twice: as an int number and as the quantity that picks
            // the plural form. For a total of 5, the arguments are 5 and the plural string for
            // quantity 5.
            case ITEMS:
                if (quotaData.isFull()) {
                    Context context = targetView.getContext();
                    Object[] formatArgs = new Object[2];
                    formatArgs[0] = (int) quotaData.getTotal();
                    formatArgs[1] = targetView.getContext().getResources()
                            .getQuantityString(R.plurals.account_quota_devices_info_full, (int) quotaData.getTotal());
                    targetView.setText(context.getString(R.string.account_quota_devices_info_full, formatArgs));
                    targetView.setVisibility(View.VISIBLE);
                    break;
                } else if (quotaData.isAlmostFull()) {
                    Context context = targetView.getContext();
                    Object[] formatArgs = new Object[2];
                    formatArgs[0] = (int) quotaData.getTotal();
                    formatArgs[1] = targetView.getContext().getResources()
                            .getQuantityString(R.plurals.account_quota_devices_info_full, (int) quotaData.getTotal());
                    targetView.setText(context.getString(R.string.account_quota_devices_info_almost_full, formatArgs));
                    targetView.setVisibility(View.VISIBLE);
                    break;
                }
                targetView.setVisibility(View.GONE);
                break;
            // Byte quotas pass the storage caption string as the only format argument, with no
            // numbers.
            case BYTES:
                if (quotaData.isFull()) {
                    targetView.setText(targetView.getContext().getString(R.string.account_quota_storage_info_full, targetView.getContext().getString(R.string.account_quota_storage_caption)));
                    targetView.setVisibility(View.VISIBLE);
                    break;
                } else if (quotaData.isAlmostFull()) {
                    targetView.setText(targetView.getContext().getString(R.string.account_quota_storage_info_almost_full, targetView.getContext().getString(R.string.account_quota_storage_caption)));
                    targetView.setVisibility(View.VISIBLE);
                    break;
                }
                targetView.setVisibility(View.GONE);
                break;
            // UnitType has only BYTES and ITEMS, so this branch leaves the view's text and
            // visibility as they are.
            default:
                break;
        }

    }

}
