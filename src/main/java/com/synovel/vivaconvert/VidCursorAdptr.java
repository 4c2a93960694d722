/*
 * Backs a list of videos whose rows show a thumbnail from a parallel bitmap list and a duration
 * string; tapping a row opens VidViewer with the path and row position and records the name and
 * path in ConvertApplication statics. The entries are copied in while the bitmap list is shared,
 * and both are read by row position, so they must stay equal in length and order; removeItem
 * removes from both. getFileSize is a standalone byte-count formatter.
 */
package com.synovel.vivaconvert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VidCursorAdptr extends BaseAdapter {

    ArrayList<VidData> videoList = new ArrayList<VidData>();
    ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();

    private LayoutInflater inflater;
    Context mContext;
    int layout;

    public VidCursorAdptr(Context context, ArrayList<VidData> videoList, int layout, ArrayList<Bitmap> arraylist) {
        this.mContext = context;

        // bmp is kept by reference and holds one bitmap, or null, per row.
        bmp = arraylist;
        this.layout = layout;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the entries, so later changes to the caller's list do not show here.
        this.videoList.addAll(videoList);


        Log.d("videosize", this.videoList.size() + "");
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift down after removeItem.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertview;
        // A new row is inflated on every call and convertView is not reused, so the holder stored
        // as tag is set but never read back.
        convertview = inflater.inflate(R.layout.selectvideorow, null);
        ViewHolder holder = new ViewHolder();
        holder.ivVideoThumb = (ImageView) convertview.findViewById(R.id.image_preview);
        holder.tvVideoDuration = (TextView) convertview.findViewById(R.id.tv_vedio_duration);

        convertview.setTag(holder);

        holder.ivVideoThumb.setImageBitmap(bmp.get(position));

        convertview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share_video_activity = new Intent(mContext, VidViewer.class);
                share_video_activity.putExtra("videofilename", videoList.get(position).videoPath);
                ConvertApplication.video_name = videoList.get(position).videoName;
                ConvertApplication.video_filepath = videoList.get(position).videoPath;
                share_video_activity.putExtra("position", position);
                share_video_activity.putExtra("isfrommain", false);
                mContext.startActivity(share_video_activity);
            }
        });


        holder.tvVideoDuration.setText(videoList.get(position).Duration);

        return convertview;
    }

    /**
     * Removes from this adapter's copy and from bmp, so later rows keep their own thumbnails.
     */
    public void removeItem(int position) {
        videoList.remove(position);
        bmp.remove(position);
        notifyDataSetChanged();
    }

    public static String getFileSize(long size) {

        // Zero or negative sizes return "0" with no unit.
        if (size <= 0)
            return "0";

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Example: 1536 bytes gives a base-1024 log of about 1.06, so 1 group and "1.5 KB"; 1023
        // gives 0 groups and "1,023 B". The pattern keeps at most one decimal.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(
                size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    private class ViewHolder {

        ImageView ivVideoThumb;
        TextView tvVideoDuration;

    }

}
