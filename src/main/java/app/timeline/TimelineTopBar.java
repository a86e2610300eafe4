/*
 * A top bar over a Timeline that shows the timeline's current date in an animated text switcher
 * and hosts alert and chat buttons. Once bindScrollListener is called, the date follows the
 * timeline's scroller, showing today or yesterday labels instead of a formatted date when they
 * apply. updateControls reads the timeline's parameters to show, hide or disable the buttons and
 * to show a live label outside timelapse mode. Holding the alert button runs a countdown that
 * drives the timeline's showAlertCountdown and refreshRecords, and letting go early cancels it.
 * The timeline must be set through the two-argument constructor before bindScrollListener or a
 * chat click, which use it without a null check.
 */
package app.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;
import com.alvobex.timeline.Timeline;

import java.text.DateFormat;
import java.util.Calendar;

public class TimelineTopBar extends RelativeLayout {
    private TextSwitcher dateSwitcher;
    private Button alertButton;
    private Button chatButton;
    private Timeline timeline;
    /**
     * Created on each accepted press and cleared on release; null before the first press.
     */
    private CountDownTimer alertTimer = null;
    /**
     * Set true when a countdown finishes and never reset in this class, so later presses start no
     * new countdown.
     */
    private boolean alertActive = false;
    private DateFormat dateFormat;
    /**
     * Formatted date last passed to setTimelineDateText, kept so the scroll listener can skip
     * updates while the date text is unchanged.
     */
    private String lastDateText;
    private String todayText;
    private String yesterdayText;

    /**
     * Delegates to the one-argument constructor, so the view is inflated before the timeline is
     * assigned.
     */
    public TimelineTopBar(Context context, Timeline timeline) {
        this(context);
        this.timeline = timeline;
    }

    /**
     * Leaves timeline null, in which case updateControls and the alert touch handler return early.
     */
    public TimelineTopBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Compares day-of-year and year together, so 5 March in two different years is not the same
     * day.
     */
    private boolean isSameDay(Calendar day1, Calendar day2) {
        return day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR) && day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR);
    }

    private void initView(Context context) {
        // Inflates the layout into this view; the findViewById calls below only find the buttons
        // and switcher after this.
        inflate(context, R.layout.timeline_top_bar, this);
        todayText = getResources().getString(R.string.today);
        yesterdayText = getResources().getString(R.string.yesterday);
        Animation animTextDown = AnimationUtils.loadAnimation(context, R.anim.slide_up_animation);
        Animation animTextUp = AnimationUtils.loadAnimation(context, R.anim.slide_down_animation);
        dateSwitcher = findViewById(R.id.dateText);
        // The slide-up animation is used for incoming text and the slide-down one for outgoing
        // text.
        dateSwitcher.setInAnimation(animTextDown);
        dateSwitcher.setOutAnimation(animTextUp);
        // The ViewSwitcher calls this factory to build the TextViews it flips between, so every
        // date label gets the same colour, size and caps.
        dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextColor(getResources().getColor(R.color.timeline_topbar_text_color));
                textView.setTextSize(getResources().getDimension(R.dimen.timeline_top_bar_daytext_font_size));
                textView.setAllCaps(true);
                return textView;
            }
        });
        // Short date style in the first configured locale; its output is also the string the
        // scroll listener compares.
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getResources().getConfiguration().getLocales().get(0));

        alertButton = findViewById(R.id.alert);
        chatButton = findViewById(R.id.chat);
        alertButton.setOnTouchListener(touchListener);
        chatButton.setOnClickListener(clickListener);
    }

    /**
     * Picks the label by comparing the timeline's time with now: same day gives the today text,
     * the day before gives the yesterday text, and anything else gives txt. With now on 10 June, a
     * time on 9 June shows the yesterday label. lastDateText always stores txt, not the label
     * shown.
     */
    private void setTimelineDateText(String txt) {
        Calendar now = Calendar.getInstance();
        if (isSameDay(timeline.getTime(), now)) {
            dateSwitcher.setText(todayText);
        } else {
            // Moving now back one day makes the next isSameDay test check for yesterday;
            // Calendar.add rolls across month and year ends.
            now.add(Calendar.DATE, -1);
            if (!isSameDay(timeline.getTime(), now)) {
                dateSwitcher.setText(txt);
            } else {
                dateSwitcher.setText(yesterdayText);
            }
        }
        lastDateText = txt;
    }

    /**
     * Shows the current date at once, then re-evaluates it on each scroll event. Each call adds
     * another listener.
     */
    public void bindScrollListener() {
        if (timeline.getTime() != null) {
            setTimelineDateText(dateFormat.format(
                    timeline.getTime().getTimeInMillis()));
        }
        timeline.getScroller().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (timeline.getTime() != null) {
                    String txt = dateFormat.format(timeline.getTime().getTimeInMillis());
                    // Formats on every scroll but only touches the switcher when the date string
                    // changes, so the animation does not replay while scrolling within one day.
                    if (lastDateText == null || !lastDateText.equals(txt)) {
                        setTimelineDateText(txt);
                    }
                }
            }
        });
    }

    public void updateControls() {
        Resources resources = getResources();

        // Returns before touching any view when there is no timeline or no parameters.
        if (timeline == null) return;

        if (timeline.getParameters() == null) return;
        // Outside timelapse mode the live label replaces the date; a later scroll whose date
        // differs from lastDateText can overwrite it.
        if(!timeline.getParameters().getTimelapse()) {
            dateSwitcher.setText(getResources().getString(R.string.timeline_is_live));
        }
        alertButton.setVisibility(timeline.getParameters().isAlertVisible() ? VISIBLE : GONE);
        chatButton.setVisibility(timeline.getParameters().isChatVisible() ? VISIBLE : GONE);
        // Only the disabled state is applied here; an enabled button keeps the look set by the
        // layout.
        if (timeline.getParameters().isAlertDisabled()) {
            alertButton.setEnabled(false);
            // Clears any pressed highlight left from a touch in progress.
            alertButton.setPressed(false);
            alertButton.setTextColor(resources.getColor(
                    R.color.timeline_topbar_disabled_text_color));
            alertButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.drawable.ic_warning_disabled), null, null);
        }
        if (timeline.getParameters().isChatDisabled()) {
            chatButton.setEnabled(false);
            chatButton.setPressed(false);
            chatButton.setTextColor(resources.getColor(
                    R.color.timeline_topbar_disabled_text_color));
            chatButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.drawable.ic_chat_disabled), null, null);
        }
    }


    // Holding the alert button starts a countdown; releasing it early cancels the alert.
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motion) {

            // Returning true on these early exits consumes the touch; the other paths return false
            // so the button still handles the events itself.
            if (timeline == null) return true;
            if (timeline.getParameters() == null) return true;
            if (timeline.getParameters().isAlertDisabled()) return true;

            switch (motion.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Once an alert has fired, a press starts no new countdown.
                    if (alertActive) return false;
                    // Runs for 5000 ms with an onTick about every 850 ms.
                    alertTimer = new CountDownTimer(5000, 850) {
                        // Post-decremented in onTick, so the first tick shows 5, the next 4, and
                        // so on.
                        private int remainingTicks = 5;
                        @Override
                        public void onTick(long millisUntilFinished) {
                            timeline.showAlertCountdown(String.valueOf(remainingTicks--));
                        }

                        @Override
                        public void onFinish() {
                            // Set before showAlertCountdown and refreshRecords, so a release after
                            // this point skips cancelAlertCountdown.
                            alertActive = true;
                            timeline.showAlertCountdown(String.valueOf(0));
                            timeline.refreshRecords();
                        }
                    };

                    alertTimer.start();
                    break;
                // However the gesture ends, by release, cancel or leaving the view, it stops the
                // countdown.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Only acts if a countdown exists, so a second end event after the timer was
                    // cleared does nothing.
                    if (alertTimer != null) {
                        alertTimer.cancel();
                        alertTimer = null;
                        // After the countdown has finished the alert stands, so only an unfinished
                        // countdown is withdrawn from the timeline.
                        if (!alertActive) {
                            timeline.cancelAlertCountdown();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chat taps are forwarded only when the timeline has a listener.
            if (timeline.getListener() != null) {
                timeline.getListener().onChatClick();
            }
        }
    };

}
