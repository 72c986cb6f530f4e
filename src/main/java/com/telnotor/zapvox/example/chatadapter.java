/*
 * Renders one chat row per message. A "from" value containing "memyself" decides whether the row
 * is drawn as the user's own message, with a delivery-status icon and the user's avatar on the
 * right, or as the peer's, with the date and the sender's avatar on the left. Avatars load from
 * the server through the shared ImageLoader singleton, keyed by phone number. The message body
 * depends on its type: 1 is text, 2 is an image read from local storage or downloaded and then
 * saved, 3 is a video thumbnail built from a local file, and 4 and 5 are fixed icons.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotor.models.chatmessage;
import com.telnotor.ui.circleimageview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.L;
import com.zoomapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class chatadapter extends ArrayAdapter<chatmessage> {
    /**
     * options is used for shared images and scales tall bitmaps down; options2 is used for avatars
     * and falls back to the contact placeholder.
     */
    DisplayImageOptions options, options2;
    ImageLoader imageLoader;
    String endphn, myphn;
    /**
     * Base for avatar URLs; the phone number plus ".jpg" is appended.
     */
    String url = "http://app-backend.example/zap/images/users/";

    public chatadapter(Context context, int resource, List<chatmessage> objects, String myphn, String endphn) {
        super(context, resource, objects);
        this.endphn = endphn;
        this.myphn = myphn;
        // Turns off the image library's internal logging.
        L.writeLogs(false);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                .showImageOnFail(R.drawable.loading) // resource or drawable
                .cacheInMemory(true)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // Bitmaps taller than 800 px are scaled to 800 px high while keeping the
                        // aspect ratio, with a width of at least 1. Example: 1200x1600 becomes
                        // 1200*800/1600 = 600 wide, so 600x800. A 1x1000 bitmap computes width 0,
                        // which is raised to 1.
                        return (bmp.getHeight() > 800) ? Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() * 800 / bmp.getHeight()), 800, false) : bmp;
                    }
                })
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact) // resource or drawable
                .showImageForEmptyUri(R.drawable.avatar_contact) // resource or drawable
                .showImageOnFail(R.drawable.avatar_contact) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        // Initializes the same singleton that allfriendsfragment initializes, so both screens
        // share one loader.
        imageLoader.init(config);
        imageLoader.handleSlowNetwork(true);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their earlier icons and visibilities, so each branch below resets the
        // views it relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chatitem, parent, false);
        }

        final chatmessage message = getItem(position);
        circleimageview rightprofile = (circleimageview) convertView.findViewById(R.id.user_image);
        circleimageview leftprofile = (circleimageview) convertView.findViewById(R.id.profile_image);
        TextView tvchat = (TextView) convertView.findViewById(R.id.tvchat);
        TextView tvdate = (TextView) convertView.findViewById(R.id.tvdate);
        TextView tvdate2 = (TextView) convertView.findViewById(R.id.tvdate2);
        ImageView chatimageshare = (ImageView) convertView.findViewById(R.id.chatimageshare);
        ImageView imvdstatus = (ImageView) convertView.findViewById(R.id.imvdstatus);

        // A message counts as the user's own when its "from" field contains "memyself" anywhere.
        if (message.getFrom().contains("memyself")) {
            tvdate.setVisibility(View.INVISIBLE);
            imvdstatus.setVisibility(View.VISIBLE);
            // Status values 0 to 4 map to failed, unsent, server receipt, target receipt and read
            // receipt. Any other value leaves whatever icon the recycled row already had.
            if (message.getDeliverystatus() == 0)
                imvdstatus.setImageResource(R.drawable.message_failed);
            else if (message.getDeliverystatus() == 1)
                imvdstatus.setImageResource(R.drawable.message_unsent);
            else if (message.getDeliverystatus() == 2)
                imvdstatus.setImageResource(R.drawable.message_got_receipt_from_server);
            else if (message.getDeliverystatus() == 3)
                imvdstatus.setImageResource(R.drawable.message_got_receipt_from_target);
            else if (message.getDeliverystatus() == 4)
                imvdstatus.setImageResource(R.drawable.message_got_read_receipt_from_target);
            tvdate2.setVisibility(View.VISIBLE);
            tvdate2.setText(message.getDate());
            leftprofile.setVisibility(View.INVISIBLE);
            rightprofile.setVisibility(View.VISIBLE);
            // The user's own avatar is keyed by myphn; the peer's avatar at 495 is keyed by the
            // message's sender number.
            imageLoader.displayImage(url + myphn + ".jpg", rightprofile, options2);
        } else {
            tvdate2.setVisibility(View.INVISIBLE);
            tvdate.setVisibility(View.VISIBLE);
            tvdate.setText(message.getDate());
            rightprofile.setVisibility(View.INVISIBLE);
            imvdstatus.setVisibility(View.INVISIBLE);
            leftprofile.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url + message.getFromnumber() + ".jpg", leftprofile, options2);
        }

        // For text messages the body is stored in the url field. The padding values are in pixels.
        if (message.getType() == 1) {
            chatimageshare.setImageResource(R.drawable.pix1);
            chatimageshare.setBackgroundResource(android.R.color.transparent);
            tvchat.setVisibility(View.VISIBLE);
            tvchat.setText(message.getUrl());
            if (message.getFrom().contains("memyself")) {

                tvchat.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                tvchat.setPadding(35, 15, 35, 25);
            } else {

                tvchat.setBackgroundResource(R.drawable.balloon_incoming_normal);
                tvchat.setPadding(35, 15, 35, 25);

            }
        } else if (message.getType() == 2 || message.getType() == 3 || message.getType() == 4 || message.getType() == 5) {
            tvchat.setVisibility(View.INVISIBLE);
            chatimageshare.setVisibility(View.VISIBLE);
            if (message.getFrom().contains("memyself")) {
                chatimageshare.setBackgroundResource(R.drawable.balloon_outgoing_normal);

            } else {
                chatimageshare.setBackgroundResource(R.drawable.balloon_incoming_normal);

            }
            if (message.getType() == 2) {
                // A shared image is first looked up by its name in the local images folder; if it
                // is absent, it is fetched from the server and saved after loading.
                final File file = new File("/sdcard/ZapVox/Images/" + message.getUrl());
                final boolean isexist = file.exists();
                String url;
                if (isexist == false) {
                    url = "http://app-backend.example/zap/testimg/";
                    Log.w("adapter", "new image");
                } else {
                    url = "file:///mnt/sdcard/ZapVox/Images/";
                    Log.w("adapter", "old image");
                }
                imageLoader.displayImage(url + message.getUrl(), chatimageshare, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // isexist is captured when the row binds, so only downloaded images are
                        // written to storage. An image that was already present is not saved
                        // again.
                        if (isexist == false) {
                            savethebitmaptostorage(loadedImage, message.getUrl());
                            Log.w("adap", "in loading complete");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        } else if (message.getType() == 3) {
                Log.w("adapter", "in thumb");
                // Video thumbnails come only from a file already on local storage; without one,
                // the loading placeholder is shown.
                String url = "/sdcard/ZapVox/Videos/" + message.getUrl();
                if (new File(url).exists()) {
                    Bitmap bit = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
                    chatimageshare.setImageBitmap(bit);
                } else {
                    chatimageshare.setImageResource(R.drawable.loading);
                }

            } else if (message.getType() == 4) {
                chatimageshare.setImageResource(R.drawable.mapchat);
            } else if (message.getType() == 5) {
                chatimageshare.setImageResource(R.drawable.audiochat);
            }
        }
        return convertView;
    }

    /**
     * Writes the bitmap as a PNG only when the name resolves inside the images folder and no file
     * with that name exists yet. The name is returned unchanged whether or not anything was
     * written, and write errors are only printed.
     */
    private String savethebitmaptostorage(Bitmap bitmap, String name) {
        File myDir = new File("/sdcard/ZapVox/Images/");
        File file = new File(myDir, name);
        if (isInsideDir(myDir, file) && !file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w("a", "not saving");
        }
        return name;
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so a sibling such as
     * "Images2" does not match. A name like "../x.png" resolves outside the folder and fails the
     * check. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
