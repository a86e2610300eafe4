package app.adapter2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.styles.ImageLoader;

import com.ellaren.domain.model.NotificationHistory;
import com.ellaren.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Notification history row. Its title and body text come from string resources looked up by name.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView bodyText;
    private TextView timerText;
    private ImageView unreadIcon;
    private ImageView showIcon;
    private NotificationClickListener itemListener;
    private ImageLoader imageLoader;
    private int leftValue;
    private int rightValue;
    private Context context;

    /**
     * Day/month/year, then 24-hour time, in the device locale, with a trailing space.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm ", Locale.getDefault());

    public interface NotificationClickListener {
        void onItemClick(int position);
    }

    public NotificationViewHolder(View v, ImageLoader imageLoader, int leftValue, int rightValue, NotificationClickListener itemListener) {
        super(v);
        context = v.getContext();
        titleText = (TextView) v.findViewById(R.id.txt_title);
        bodyText = (TextView) v.findViewById(R.id.txt_body);
        timerText = (TextView) v.findViewById(R.id.txt_timer);
        unreadIcon = (ImageView) v.findViewById(R.id.img_not_read);
        showIcon = (ImageView) v.findViewById(R.id.img_show);
        this.itemListener = itemListener;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.imageLoader = imageLoader;
        // The row and the show icon report the same click.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(getAdapterPosition());
            }
        });
        showIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(getAdapterPosition());
            }
        });
    }

    /**
     * Resolves a string resource ID from its name at run time. Returns 0 when no such string
     * exists.
     */
    private int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public void bind(NotificationHistory item) {
        // Any failure, such as an unknown key giving ID 0, stops the rest of the bind. The
        // remaining views then keep their previous content.
        try {
            titleText.setText(getStringResId(context, item.getTitleKey()));
            timerText.setText(dateFormat.format(item.getHistoryDate()));
            // The bold typeface and the unread marker apply only to unread items; read ones are reset.
            if (!item.isRead()) {
                titleText.setTypeface(Typeface.DEFAULT_BOLD);
                bodyText.setTypeface(Typeface.DEFAULT_BOLD);
                timerText.setTypeface(Typeface.DEFAULT_BOLD);
                unreadIcon.setVisibility(View.VISIBLE);
            } else {
                titleText.setTypeface(Typeface.DEFAULT);
                bodyText.setTypeface(Typeface.DEFAULT);
                timerText.setTypeface(Typeface.DEFAULT);
                unreadIcon.setVisibility(View.INVISIBLE);
            }
            showIcon.setVisibility(View.GONE);
            // getBodyArgs supplies the format arguments of the resolved body string.
            bodyText.setText(context.getString(getStringResId(context, item.getBodyKey()), item.getBodyArgs()));
        } catch (Exception e) {
            //ignore
        }
    }
}
