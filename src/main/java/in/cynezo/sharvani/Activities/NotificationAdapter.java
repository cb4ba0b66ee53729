/*
 * A RecyclerView adapter over a growing list of NotificationTicket objects, each bound to a row
 * that shows the title, body, time and an optional image loaded with Glide. Tickets are only
 * appended through addData and never removed, so showing a different set means building a new
 * adapter.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import in.cynezo.sharvani.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.notHolder> {

    Context context;
    List<NotificationTicket> tickets;

    public NotificationAdapter(Context context) {
        this.context = context;
        tickets = new ArrayList<>();
    }

    public void addData(NotificationTicket ticket) {
        tickets.add(ticket);
        // Refreshes the whole list rather than just the new row, so every visible item is rebound
        // on each addition.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public void onBindViewHolder(notHolder holder, int position) {
        // Text fields are bound straight from the ticket; a field the ticket never received
        // reaches setText unchanged.
        holder.titleView.setText(tickets.get(position).getTitle());
        holder.bodyView.setText(tickets.get(position).getMessageBody());
        holder.timeView.setText(tickets.get(position).getTime());

        // A recycled holder that showed an image hides it for a ticket without one.
        if (tickets.get(position).getImageUrl() != null) {
            Glide.with(context).load(tickets.get(position).getImageUrl()).into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public notHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the layout params declared on the row's root in the XML
        // are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.notification_single_row, null);

        return new notHolder(v);
    }

    public class notHolder extends RecyclerView.ViewHolder {

        TextView titleView, timeView, bodyView;
        ImageView imageView;
        VideoView videoView;

        public notHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title_view);
            timeView = (TextView) v.findViewById(R.id.time_view);
            imageView = (ImageView) v.findViewById(R.id.image_view);
            bodyView = (TextView) v.findViewById(R.id.msg_body);
            videoView = (VideoView) v.findViewById(R.id.notify_view);

        }
    }
}
