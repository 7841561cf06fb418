/*
 * Fills a list with animation previews. loadAdapter asks KeywordController for one keyword's
 * animations, and the request callback wraps the result in a Message that AnimationHandler passes
 * back to handleMessage, which appends the animations to AnimationAdapterContent and notifies the
 * list. For each row, getView downloads the animation's thumbnail into a cache file on a
 * one-thread executor, then loads that file into the row's preview with Glide on the UI thread,
 * while Picasso draws imageUri behind it. The ViewHolder's animation field ties each pending
 * download to the row it was started for.
 */
package com.evratra.fbmessenger.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.adapters.content.AnimationAdapterContent;
import com.evratra.fbmessenger.controllers.KeywordController;
import com.evratra.fbmessenger.helpers.DownloadTask;
import com.evratra.fbmessenger.helpers.DownloadTaskListener;
import com.evratra.fbmessenger.helpers.LoadingAdapterListener;
import com.evratra.fbmessenger.statics.Directory;
import com.evratra.fbmessenger.view.BorderedImageView;
import com.evratra.fbmessenger.view.GifView;
import com.ralralio.model.Animation;
import com.ralralio.model.Keyword;
import com.ralralio.requests.helper.CloudRequestListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lucasr.twowayview.TwoWayView;

public class AnimationAdapter extends BaseAdapter {

    private static final String TAG = "AnimationAdapter";
    private Activity activity;
    private HashMap<Integer,Drawable> map ;
    private Uri imageUri;
    private AnimationAdapterContent adapterContent;
    private KeywordController keywordController ;
    private AnimationHandler handler ;
    private LoadingAdapterListener listener;
    private TwoWayView list;
    private ExecutorService executorService;

    public AnimationAdapter(Activity activity){
        this.activity = activity;
        // One worker thread, so thumbnail downloads run one at a time in the order getView submits
        // them. A row scrolled out of view still keeps its queued download.
        executorService =  Executors.newFixedThreadPool(1);
        adapterContent = new AnimationAdapterContent();
        keywordController = new KeywordController();
        map = new HashMap<>();
        // A Handler built with no Looper argument is bound to the Looper of the constructing
        // thread, so handleMessage changes the content and calls notifyDataSetChanged there.
        handler = new AnimationHandler(this);
    }

    public void clearAnimations(){
        adapterContent.clearContent();
        notifyDataSetChanged();
    }

    /**
     * Makes a shallow copy: the new list holds the same GifView objects in the same order, so
     * adding to or removing from one list leaves the other alone. A null list throws at
     * list.size().
     */
    public ArrayList<GifView> cloneList(ArrayList<GifView> list) {
        ArrayList<GifView> clone = new ArrayList<GifView>(list.size());
        for(GifView item: list) clone.add(item);
        return clone;
    }

    /**
     * Delegates to the one-argument constructor for the executor, content, controller and handler,
     * then keeps imageUri, which getView passes to Picasso for every row's background. With the
     * other constructor it stays null.
     */
    public AnimationAdapter(Activity activity,Uri imageUri){
        this(activity);
        this.imageUri = imageUri;
    }



    public AnimationAdapterContent getAdapterContent(){
        return adapterContent;
    }


    @Override
    public int getCount() {
        Log.i(TAG, "count " +adapterContent.getCount());
        return adapterContent.getCount();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Only keyWords[0] is requested. An empty array throws inside the try after startedLoading has
     * already been called; the exception is printed and the loading ends as a failure.
     */
    public void loadAdapter(String[] keyWords,LoadingAdapterListener listener){
        try{

            this.listener = listener;
            this.listener.startedLoading();
            keywordController.getAnimationsByKeyword(keyWords[0],0,false,false,new CloudRequestListener() {
                @Override
                public void finishedRequest(Object response) {
                    if(response instanceof Keyword[]){

                        // Posting through the handler moves the content change and
                        // notifyDataSetChanged onto the handler's thread rather than the thread
                        // running this callback.
                        Message message = new Message();
                        message.obj = response;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void failed(Exception error, boolean isRetrying) {
                    // A failure is posted only when isRetrying is false. For what == -1
                    // handleMessage only tells the listener that loading finished.
                    if(isRetrying == false){
                        Message message = new Message();
                        message.what = -1;
                        handler.sendMessage(message);

                    }
                }
            });
        }
        catch (Exception e ){
            e.printStackTrace();
            // Takes the same -1 path as a failed request, so a listener that was set still
            // receives finishedLoading.
            handler.sendEmptyMessage(-1);
        }

    }




    @Override
    public Object getItem(int position) {
        return adapterContent.getAnimation(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever content is added or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, android.view.ViewGroup viewGroup) {
        final ViewHolder holder;
        final Animation animation= (Animation)getItem(position);

        // A null convertView means a new row: it is inflated and its child views are cached in a
        // ViewHolder on the tag. Recycled rows reuse that holder.
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.little_animation_preview_layout,null,false);
            holder = new ViewHolder();
            holder.image = (BorderedImageView)convertView.findViewById(R.id.backgroundImage);
            holder.imageView = (ImageView)convertView.findViewById(R.id.animationPreview);
            holder. animationTimer = new Timer();
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Set before the download is queued so the UI-thread check in finishDownloading can tell
        // whether this row has since been bound to another animation.
        holder.animation = animation;


        String urlname = animation.getThumbnail().getUrl();
        // The cache file is named after the URL's last path segment, so a URL ending in
        // "/clips/wave.gif" gives "wave.gif". A URL with no slash keeps its whole text, because
        // lastIndexOf returns -1 and the substring starts at 0. Two thumbnails with the same last
        // segment share one cache path.
        String filePath = Directory.createCachedVideoPath(urlname.substring(urlname.lastIndexOf("/") + 1));

        executorService.submit(new DownloadTask(urlname, filePath, new DownloadTaskListener() {
            @Override
            public void startedDownloading() {
            }

            @Override
            public void failedToDownload() {

            }

            @Override
            public void finishDownloading(final File file) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another animation by now, and a screen that is
                        // gone loads nothing.
                        if(holder.animation != animation || activity.isDestroyed()) return;
                        Glide.with(activity)
                                .load(file)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.imageView);
                    }
                });
            }
        }));
        // Reset first because a recycled row keeps the flag from the animation it showed before.
        holder.image.setShowDottedBox(false);
        if(animation.isPositionable()){
            holder.image.setShowDottedBox(true);
        }

        Picasso.with(activity)
                .load(imageUri)
                .into(holder.image);

        Log.i(TAG, "view pos =  " +position);
        return convertView;
    }

    class ViewHolder{

        public boolean startedTimer;
        public BorderedImageView image;
        public Timer animationTimer;
        public ImageView imageView;
        public Animation animation;
    }


    protected static class AnimationHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the adapter alive. Once the adapter is
         * collected, incoming messages are dropped.
         */
        private final WeakReference<AnimationAdapter> animationAdapter;

        public AnimationHandler(AnimationAdapter adapter){
            animationAdapter = new WeakReference<AnimationAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            AnimationAdapter adapter = animationAdapter.get();
            if(adapter != null) adapter.handleMessage(msg);
        }
    }


    /**
     * Messages other than -1 must carry a Keyword[]. Only the first keyword's animations are
     * appended, none for an empty array.
     */
    public void handleMessage(Message message){
        if(message.what != -1) {
            Keyword[] keywords = (Keyword[]) message.obj;
            Animation[] animations = keywords.length > 0 ? keywords[0].getAnimations() : new Animation[0];
            // The animations are appended, not replaced; clearAnimations is what empties the
            // content.
            adapterContent.addAnimation(animations);
            if(listener != null){
                listener.finishedLoading();
            }
            notifyDataSetChanged();
        }
        else if(listener != null){
            listener.finishedLoading();
        }
    }


}
