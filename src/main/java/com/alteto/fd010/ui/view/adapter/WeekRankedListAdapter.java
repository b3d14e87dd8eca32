/*
 * Fills a list of ranking rows from RankItemEntity records, showing the name, step record, rank
 * and reached count. Tapping a row opens FriendDetailActivity with that row's userid and url. Rows
 * are recycled through a RankListItem holder kept as the view tag. Avatars load off the main
 * thread on a five-thread pool: each image is cached as a file in the image folder, named after
 * the last path segment of its URL, and is downloaded first if that file is absent. The image is
 * then decoded and handed back to the main thread through mHandler. An avatar ImageView's tag
 * records which URL it currently wants, so a late result for a recycled row is dropped.
 */
package com.alteto.fd010.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.net.HttpClientHelp;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.FriendDetailActivity;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeekRankedListAdapter extends BaseAdapter {
    Context ctxt = null;

    List<RankItemEntity> list = null;
    /**
     * Shared by every display call; at most five avatar loads run at once and the rest wait in the
     * queue.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);


    public WeekRankedListAdapter(Context context, List<RankItemEntity> list) {
        this.ctxt = context;
        this.list = list;
    }

    public void putHead(Bitmap bitmap, int position) {
        this.notifyDataSetChanged();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter; display posts its bitmap updates here so they run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            super.handleMessage(msg);
        }

    };

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankListItem item = null;
        // A new row view is inflated and its child views are looked up once, then kept in the tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            item = new RankListItem();
            convertView = LayoutInflater.from(ctxt).inflate(R.layout.list_item_layout_moments_week_rank, null);
            item.avatar = (ImageView) convertView.findViewById(R.id.rank_item_im_avatar);
            item.username = (TextView) convertView.findViewById(R.id.rank_item_tv_username);
            item.steps = (TextView) convertView.findViewById(R.id.rank_item_tv_steps);
            item.rank = (TextView) convertView.findViewById(R.id.rank_item_tv_rank);
            item.reacheds = (TextView) convertView.findViewById(R.id.rank_item_tv_reacheds);
            item.like_button = (CheckBox) convertView.findViewById(R.id.rank_item_im_like_button);
            convertView.setTag(item);
        } else {
            item = (RankListItem) convertView.getTag();
        }


        RankItemEntity entity = list.get(position);
        final String url = entity.getUrl();
        final String userid = entity.getUserid();
        // The listener is set again on every bind so a recycled row opens the entity now bound to
        // it; select is always passed as "2".
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctxt, FriendDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("userid", userid);
                b.putString("url", url);
                b.putString("select", "2");
                intent.putExtras(b);
                ctxt.startActivity(intent);
            }
        });
        // Resetting to the default icon first keeps a recycled row from showing the previous
        // entity's avatar while the new one loads.
        item.avatar.setImageResource(R.drawable.my_icon_user);
        // A missing URL, or the text "null" in any letter case, means there is no avatar to fetch;
        // the tag then holds the userid when there is one.
        if (url == null || "null".equals(url.toLowerCase())) {
            if (userid != null) {
                item.avatar.setTag(userid);
            }
        } else {
            // The tag must equal url for display's posted callback to set the bitmap on this view.
            item.avatar.setTag(url);

            // The name keeps its leading slash, e.g. "/avatars/a.png" gives "/a.png", which is
            // appended to the folder path; url needs at least one slash, since lastIndexOf returns
            // -1 otherwise and substring(-1) throws.
            String imageName = url.substring(url.lastIndexOf("/"));
            final String filePath = FileUtils.getImgFolderPath() + imageName;

            display(filePath, url, item.avatar);
        }

        item.username.setText(entity.getUsername());

        // Each label is built from a format string resource filled with one entity field.
        String format = ctxt.getResources().getString(R.string.moments_rank_item_step);
        item.steps.setText(String.format(format, entity.getRecord()));

        format = ctxt.getResources().getString(R.string.moments_rank_item_rank);
        item.rank.setText(String.format(format, entity.getRank()));

        format = ctxt.getResources().getString(R.string.moments_rank_item_reached);
        item.reacheds.setText(String.format(format, entity.getReacheds()));

        item.like_button.setBackgroundResource(R.drawable.my__icon_target);

        return convertView;
    }

    /**
     * Runs on a pool thread: makes sure the cached file at filePath exists, then decodes it and,
     * if that gives a bitmap, posts it to the main thread.
     */
    private void display(final String filePath, final String url, final ImageView imageView) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File imagePath = new File(filePath);
                if (!imagePath.exists()) {
                    // The relative url is appended to the ranking server's base address; its last
                    // segment is the same as url's, so the file written below is the one at
                    // filePath.
                    String loadUrl = "https://rank-server.example:8202" + url;
                    InputStream is = HttpClientHelp.getFileFromServerByHttpClient(loadUrl);
                    String filepath = FileUtils.getImgFolderPath() + loadUrl.substring(loadUrl.lastIndexOf("/"));
                    if (is != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(filepath);
                            // Copies the response body in 2048-byte chunks until read returns -1;
                            // any exception is printed and the copy stops.
                            byte[] b = new byte[2048];
                            int len;
                            while ((len = is.read(b)) != -1) {
                                fos.write(b, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Both streams are closed here whether or not the copy succeeded.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Decoding is attempted even when no download happened or it failed; if it yields
                // null, nothing is posted.
                final Bitmap bitmap = FileUtils.getLocalImage(filePath);
                if (bitmap != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread: if the row was rebound to another URL in
                            // the meantime, its tag no longer equals url and the bitmap is
                            // discarded.
                            if (url != null && url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(
                                        ImageUtils.getRoundedCornerBitmap(bitmap,
                                                ctxt.getResources().getColor(R.color.moments_title_head_list_border)));
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * Holder of one row's child views, stored as the row view's tag.
     */
    public final class RankListItem {
        public ImageView avatar;
        public TextView username;
        public TextView steps;
        public TextView rank;
        public TextView reacheds;
        public CheckBox like_button;
    }
}
