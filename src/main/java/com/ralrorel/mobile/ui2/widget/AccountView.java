/*
 * Compound view that inflates one layout and shows an account name, two quota frames (one for byte
 * quotas, one for item quotas), and help and sign-out buttons. Setting the name or the quota list
 * reruns updateViews. That method hides everything, rebuilds each frame from its QuotaData, and
 * hands coloring and the info line to AccountQuotaViewsKt. QuotaData works out its state, flags
 * and scaled percent once, in its constructor. Clicks go to an AccountActionListener, and every
 * write of the sign-out flag notifies a SignOutVisibilityListener; refreshQuotaVisibility starts a
 * loading state that updateViews, resetViews or showError later ends.
 */
package com.ralrorel.mobile.ui2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.mobile.util.ErrorSnackBarParams;

import java.util.List;

/**
 * View showing the account name, storage and device quotas,
 * a sign-out button and a help button.
 */
public final class AccountView
        extends
            FrameLayout {

    /**
     * Flag reported to {@link SignOutVisibilityListener} telling whether the sign-out view should be shown.
     */
    private boolean signOutViewVisible;

    /**
     * Object receiving callbacks on sign-out and help clicks
     * (see {@link #setClickListener}).
     */
    private AccountActionListener clickListener;

    /**
     * Quota data shown for the account.
     */
    private List<QuotaData> quotas;
    /**
     * Text for the name view; it starts empty and setAccountName never stores null in it.
     */
    private String accountName;
    /**
     * Child views are looked up once from the inflated layout; the constructor hides the help and
     * sign-out buttons at the start.
     */
    private final TextView accountNameView;
    private final AccountProgressFrame deviceQuotaFrame;
    private final AccountProgressFrame storageQuotaFrame;
    private final ProgressBar updateProgress;
    private final View signOutButton;
    private final TextView helpButton;

    /**
     * Group of listeners enabling receive callbacks
     * when click on different items of view occurs.
     */
    public interface AccountActionListener {
        /**
         * When click sign out from the view.
         * The single param value is account destination id.
         */
        void onDestinationClick(String destinationId);

        /** When click help from the view. */
        void onHelpClick();
    }

    /**
     * Called on every write of the sign-out flag, even when the value does not change; the new
     * value is read through getSignOutViewVisible.
     */
    public interface SignOutVisibilityListener {
        void onSignOutVisibilityChanged();
    }



    /**
     * Works out state, flags, max and percent once from unit type, used, total and strictLimit;
     * none of its methods change them afterwards.
     */
    public static final class QuotaData {
        public enum QuotaState {
            UNSET, FULL, UNLIMITED;
        }

        /**
         * Read only for item quotas, where it decides whether reaching the total counts as almost
         * full (strict) or as full (not strict).
         */
        private final boolean strictLimit;

        /**
         * Flag indicating that the quota is almost used up.
         * For byte quotas it is set when 90% or more is used.
         */
        private boolean almostFull;

        /**
         * Flag indicating that used storage or devices full.
         */
        private boolean full;

        /**
         * Used share of the total, scaled to {@link #max}.
         */
        private int percent;

        /**
         * Max value for percent. For items it is 100 and for bytes it is 1000.
         */
        private int max;

        /**
         * Quota state, see QuotaState for all possible values.
         */
        private QuotaState state = QuotaState.UNSET;

        /**
         * A negative total marks an unlimited quota; a negative used together with a negative
         * total marks an unset one (see computeState).
         */
        private final UnitType unitType;
        private final long used;
        private final long total;

        /**
         * Byte example: used 950 and total 1000 give state FULL, almostFull true (0.95 >= 0.9),
         * full false (950 < 1000) and percent 950 of max 1000. Item example: used 5 and total 5
         * give almostFull true and full false when strictLimit is set; without strictLimit the two
         * swap. Below the total, both flags stay false.
         */
        public QuotaData(UnitType unitType, long used, long total, boolean strictLimit) {
            this.unitType = unitType;
            this.used = used;
            this.total = total;
            this.strictLimit = strictLimit;
            this.state = computeState(used, total);
            switch (unitType) {
                case BYTES :
                    this.max = 1000;
                    // An unlimited byte quota (used >= 0, total < 0) gives a ratio at or below
                    // zero here, so it is not flagged almost full.
                    this.almostFull = (used / (float) total) >= 0.9f;
                    // Full needs both a non-negative total (state FULL) and used at or above it,
                    // so 1000 of 1000 is full.
                    this.full = this.state == QuotaState.FULL && this.used >= this.total;
                    break;
                case ITEMS :
                    this.max = 100;
                    this.almostFull =
                            this.state == QuotaState.FULL
                                    && this.strictLimit
                                    && this.used >= this.total;
                    this.full =
                            this.state == QuotaState.FULL
                                    && !this.strictLimit
                                    && this.used >= this.total;
                    break;
            }
            // Float division keeps the fraction; for example, items 3 of 5 give round(0.6 * 100) =
            // 60. With total 0 and used 0 the ratio is NaN, which rounds to 0; used above 0 with
            // total 0 gives Infinity, which rounds to Integer.MAX_VALUE.
            this.percent = Math.round((used / (float) total) * this.max);
        }

        /**
         * Returns the quota state for the given used and total values;
         * a negative total means no limit.
         *
         * @return quota state
         */
        private QuotaState computeState(long used, long total) {
            // Any non-negative total yields FULL, which marks a limited quota rather than a
            // used-up one; whether it is used up is the separate full flag. For example, total 10
            // with used 0 still gives FULL.
            if (total < 0) {
                return (used < 0) ? QuotaState.UNSET : QuotaState.UNLIMITED;
            }
            return QuotaState.FULL;
        }

        public boolean isFull() {
            return full;
        }

        public int getMax() {
            return max;
        }

        public int getPercent() {
            return percent;
        }

        public QuotaState getState() {
            return state;
        }

        public UnitType getUnitType() {
            return unitType;
        }

        /**
         * @return long Value of used storage.
         */
        public long getUsed() {
            return used;
        }

        /**
         * @return long Value of total storage.
         */
        public long getTotal() {
            return total;
        }

        /**
         * @return boolean Value of {@link #almostFull}.
         */
        public boolean isAlmostFull() {
            return almostFull;
        }
    }

    /**
     * Type of storage for quota.
     */
    public enum UnitType {
        BYTES, ITEMS
    }

    /**
     * Sent to onDestinationClick on sign-out clicks; it stays empty until setDestinationId is
     * called.
     */
    private String destinationId = "";

    public AccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.accountName = "";
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes
        // the single child of this FrameLayout.
        View view =
                LayoutInflater.from(context).inflate(R.layout.widget_account_view, this, false);
        addView(view);

        this.accountNameView = view.findViewById(R.id.account_name);
        this.deviceQuotaFrame = view.findViewById(R.id.device_quota_progress_frame);
        this.storageQuotaFrame = view.findViewById(R.id.storage_quota_progress_frame);
        this.updateProgress = view.findViewById(R.id.progress_account_info_update);
        this.signOutButton = view.findViewById(R.id.button_sign_out);
        this.helpButton = view.findViewById(R.id.button_help);

        // The buttons start hidden and the flag starts false; no visibility listener can be
        // registered yet, so this write notifies nobody.
        this.helpButton.setVisibility(GONE);
        this.signOutButton.setVisibility(GONE);
        this.setSignOutViewVisible(false);
        // Both handlers read clickListener and destinationId at click time, so setting them after
        // construction takes effect; with no listener set, clicks do nothing.
        this.signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (clickListener != null) {
                    clickListener.onDestinationClick(getDestinationId());
                }
            }
        });
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (clickListener != null) {
                    clickListener.onHelpClick();
                }
            }
        });
    }

    public final boolean getSignOutViewVisible() {
        return this.signOutViewVisible;
    }

    /**
     * Notifies on every call, including repeated values. updateViews writes false once and then
     * true once per quota, so a list of two quotas gives three notifications.
     */
    public final void setSignOutViewVisible(boolean value) {
        this.signOutViewVisible = value;
        if (this.signOutVisibilityListener != null) {
            this.signOutVisibilityListener.onSignOutVisibilityChanged();
        }
    }

    public final void setClickListener(AccountActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null name keeps the previous one, but the views are still rebuilt.
     */
    public final void setAccountName(String accountName) {
        if (accountName != null) {
            this.accountName = accountName;
        }
        updateViews();
    }

    /**
     * Stores the caller's list reference and rebuilds; later changes to that list show only on the
     * next rebuild.
     */
    public final void setQuotas(List<QuotaData> quotas) {
        this.quotas = quotas;
        updateViews();
    }

    /**
     * Resets the name, hides both frames and the help button, and clears the sign-out flag before
     * rebuilding, so a unit type missing from the new list leaves its frame hidden. The loading
     * spinner is not touched here; resetViews hides it.
     */
    private void updateViews() {
        this.accountNameView.setText(this.accountName);
        this.deviceQuotaFrame.setVisibility(View.GONE);
        this.storageQuotaFrame.setVisibility(View.GONE);
        this.helpButton.setVisibility(View.GONE);
        this.setSignOutViewVisible(false);

        List<QuotaData> quotas = this.quotas;
        if (quotas != null && !quotas.isEmpty()) {
            for (QuotaData quotaData : quotas) {
                boolean isBytes = quotaData.getUnitType() == UnitType.BYTES;
                // Byte quotas go to the storage frame, item quotas to the device frame
                AccountProgressFrame accountProgressFrame =
                        isBytes ? this.storageQuotaFrame : this.deviceQuotaFrame;

                // An UNSET quota hides its frame. If two quotas share a unit type, the later one
                // decides that frame's contents and visibility.
                if (quotaData.getState() == QuotaData.QuotaState.UNSET) {
                    accountProgressFrame.setVisibility(View.GONE);
                } else {
                    accountProgressFrame.setVisibility(View.VISIBLE);
                    accountProgressFrame.getCaptionView$app_customerRalrorelRelease().setText(
                            isBytes ? R.string.account_quota_storage_caption : R.string.account_quota_devices_caption);
                    SegmentedProgressDrawable segmentedProgressDrawable = null;
                    // The byte bar uses max 1000 with the scaled percent, so 950 fills 95.0% of
                    // the bar.
                    if (isBytes) {
                        accountProgressFrame.getProgressView$app_customerRalrorelRelease().setMax(quotaData.getMax());
                        accountProgressFrame.getProgressView$app_customerRalrorelRelease().setProgress(quotaData.getPercent());
                    } else {
                        // Item quotas get a new segmented drawable on each rebuild. The segment
                        // count is the larger of total and used so overuse still fits: used 7 of 5
                        // gives 7 segments, all filled, while used 3 of 5 gives 5 segments with 3
                        // filled.
                        int dividerWidth = accountProgressFrame.getResources().getDimensionPixelSize(R.dimen.account_info_device_progress_divider_width);
                        Drawable progressDrawable = accountProgressFrame.getContext().getDrawable(R.drawable.account_progress);
                        // getDrawable can return null; this throw ends the rebuild rather than
                        // wrapping a null drawable.
                        if (progressDrawable == null) {
                            throw new NullPointerException();
                        }
                        segmentedProgressDrawable = new SegmentedProgressDrawable(progressDrawable, dividerWidth);
                        segmentedProgressDrawable.setSegmentCount(Math.max(quotaData.getTotal(), quotaData.getUsed()));
                        segmentedProgressDrawable.setFilledSegments(quotaData.getUsed());
                        accountProgressFrame.getProgressView$app_customerRalrorelRelease().setProgressDrawable(segmentedProgressDrawable);
                    }

                    Context context = accountProgressFrame.getContext();
                    // With the switch off, used and total go to separate views as file sizes or
                    // plain counts; with it on, the text depends on the state.
                    if (!AccountQuotaViewsKt.isEnabled()) {
                        if (isBytes) {
                            accountProgressFrame.getUsedView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_used_bytes, Formatter.formatFileSize(context, quotaData.getUsed())));
                            accountProgressFrame.getTotalView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_total_bytes, Formatter.formatFileSize(context, quotaData.getTotal())));
                        } else {
                            accountProgressFrame.getUsedView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_used_items, quotaData.getUsed()));
                            accountProgressFrame.getTotalView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_total_items, quotaData.getTotal()));
                        }
                    } else {
                        // FULL (a limited quota) writes used and total into one message on the
                        // used view, and UNLIMITED writes a two-tone "used / label" text into the
                        // separate unlimited view. The total view's text is not set on this path.
                        switch (quotaData.getState()) {
                            case FULL:
                                if (isBytes) {
                                    accountProgressFrame.getUsedView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_using,
                                            Formatter.formatFileSize(context, quotaData.getUsed()),
                                            Formatter.formatFileSize(context, quotaData.getTotal())));
                                } else {
                                    accountProgressFrame.getUsedView$app_customerRalrorelRelease().setText(context.getString(R.string.formatted_using,
                                            String.valueOf(quotaData.getUsed()),
                                            String.valueOf(quotaData.getTotal())));
                                }
                                break;
                            case UNLIMITED:
                                String usedText = isBytes
                                        ? Formatter.formatFileSize(context, quotaData.getUsed())
                                        : String.valueOf(quotaData.getUsed());
                                AccountQuotaViewsKt.setUnlimitedText(accountProgressFrame.getUsedUnlimitedView$app_customerRalrorelRelease(), usedText, " / ", R.string.account_quota_unlimited);
                                break;
                            default:
                                break;
                        }
                    }

                    // Coloring and the info line run for each shown quota after its text is set.
                    // bindDrawableTint runs only for item quotas because segmentedProgressDrawable
                    // stays null for byte quotas.
                    AccountQuotaViewsKt.bindTextColor(accountProgressFrame.getUsedView$app_customerRalrorelRelease(), quotaData);
                    AccountQuotaViewsKt.bindTextColor(accountProgressFrame.getTotalView$app_customerRalrorelRelease(), quotaData);
                    AccountQuotaViewsKt.bindProgressTint(accountProgressFrame.getProgressView$app_customerRalrorelRelease(), quotaData);
                    if (!isBytes) {
                        AccountQuotaViewsKt.bindDrawableTint(segmentedProgressDrawable, accountProgressFrame.getContext(), quotaData);
                    }
                    AccountQuotaViewsKt.bindQuotaInfo(accountProgressFrame.getQuotaInfoView$app_customerRalrorelRelease(), quotaData);
                    // Limited quotas show the bar and the total and call showLimitedState;
                    // unlimited ones hide both and call showUnlimitedState.
                    switch (quotaData.getState()) {
                        case FULL:
                            accountProgressFrame.getProgressView$app_customerRalrorelRelease().setVisibility(View.VISIBLE);
                            accountProgressFrame.getTotalView$app_customerRalrorelRelease().setVisibility(View.VISIBLE);
                            accountProgressFrame.showLimitedState();
                            break;
                        case UNLIMITED:
                            accountProgressFrame.getProgressView$app_customerRalrorelRelease().setVisibility(View.GONE);
                            accountProgressFrame.getTotalView$app_customerRalrorelRelease().setVisibility(View.GONE);
                            accountProgressFrame.showUnlimitedState();
                            break;
                        default:
                            break;
                    }
                }

                // Set once per quota, so the listener hears true repeatedly; an empty or null list
                // sets it once in the else branch below.
                this.setSignOutViewVisible(true);
            }
        } else {
            this.setSignOutViewVisible(true);
        }
    }

    /**
     * Hides the loading indicator and shows the sign-out view.
     * The passed params are not used.
     */
    public final void showError(ErrorSnackBarParams errorSnackBarParams) {
        this.resetViews();
        this.setSignOutViewVisible(true);
    }

    /**
     * Hides the spinner that refreshQuotaVisibility shows and calls showLimitedState on both
     * frames; it leaves frame visibility and the sign-out flag unchanged.
     */
    public final void resetViews() {
        this.updateProgress.setVisibility(GONE);
        this.deviceQuotaFrame.showLimitedState();
        this.storageQuotaFrame.showLimitedState();
    }

    /**
     * Starts a reload. If quotas are already known, each frame shows its loading state in place;
     * if not, the spinner appears and both frames hide. Either way, help and sign-out stay hidden
     * until updateViews or showError sets the flag again.
     */
    public final void refreshQuotaVisibility() {
        List<QuotaData> quotas = this.quotas;
        if (quotas != null && !quotas.isEmpty()) {
            this.deviceQuotaFrame.showLoadingState();
            this.storageQuotaFrame.showLoadingState();
        } else {
            this.updateProgress.setVisibility(View.VISIBLE);
            this.deviceQuotaFrame.setVisibility(View.GONE);
            this.storageQuotaFrame.setVisibility(View.GONE);
        }

        this.helpButton.setVisibility(View.GONE);
        this.setSignOutViewVisible(false);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public final void setSignOutButtonVisibilityChangedListener(SignOutVisibilityListener signOutButtonVisibilityChangedListener) {
        this.signOutVisibilityListener = signOutButtonVisibilityChangedListener;
    }

    public final void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public final String getDestinationId() {
        return this.destinationId;
    }

    public final SignOutVisibilityListener getSignOutButtonVisibilityChangedListener() {
        return signOutVisibilityListener;
    }

    /**
     * Null until set; setSignOutViewVisible checks it before notifying.
     */
    private SignOutVisibilityListener signOutVisibilityListener;


}
