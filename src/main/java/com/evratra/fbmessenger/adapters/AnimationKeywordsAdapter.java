/*
 * Shows one row per keyword, labelled "#name", with a preview thumbnail drawn over imageUri.
 * loadAdapter fetches the keyword list once while the content is empty, and KeywordHandler passes
 * the result to handleMessage, which appends it and notifies the list. For each row whose name is
 * not in cachedPaths, getView queues a task on a one-thread executor. That task requests the
 * keyword's animations, downloads the first animation's thumbnail into a cache file on the same
 * executor, and loads the file into the row with Glide on the UI thread. Names found in
 * cachedPaths have their local file read instead.
 */
package com.evratra.fbmessenger.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.adapters.content.KeywordsAdapterContent;
import com.evratra.fbmessenger.controllers.KeywordController;
import com.evratra.fbmessenger.helpers.DownloadTask;
import com.evratra.fbmessenger.helpers.DownloadTaskListener;
import com.evratra.fbmessenger.helpers.LoadingAdapterListener;
import com.evratra.fbmessenger.statics.Directory;
import com.ralralio.model.Animation;
import com.ralralio.model.Keyword;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AnimationKeywordsAdapter extends BaseAdapter {

    private static final String TAG = "AnimationKeywordsAdapter";
    private KeywordsAdapterContent adapterContent;
    private Activity activity;
    private KeywordController keywordController;
    private Uri  imageUri;
    private KeywordHandler handler;
    private LoadingAdapterListener listener;
    private HashMap<String,String> cachedPaths;
    /**
     * A single worker is shared by the per-row lookup tasks and the downloads they queue, so a
     * download waits behind any lookups submitted before it.
     */
    private ExecutorService executorService;

    public AnimationKeywordsAdapter(Activity activity,Uri imageUri){
        this.activity  = activity;
        this.imageUri = imageUri;
        executorService =  Executors.newFixedThreadPool(1);
        adapterContent = new KeywordsAdapterContent();
        keywordController = new KeywordController();
        handler = new KeywordHandler(this);
        // Maps a keyword name to a local file path. getView branches on whether a name is present.
        cachedPaths = new HashMap<>();
    }

    @Override
    public int getCount() {
        return adapterContent.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapterContent.getKeyword(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder ;
        final Keyword keyword = (Keyword)getItem(position);
        Log.i("Keyword", keyword.getName());
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.little_animation_preview_layout, null, false);

            holder = new ViewHolder();
            holder.imageView = ((ImageView)convertView.findViewById(R.id.animationPreview));
            holder.image = ((ImageView)convertView.findViewById(R.id.backgroundImage));
            holder.keywordLabel = ((TextView)convertView.findViewById(R.id.keywordLabel));
            holder.transparentImage = ((ImageView)convertView.findViewById(R.id.transparentImage));


            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Stored on the holder before any work is queued so the UI-thread callback can detect that
        // the row was rebound to another keyword.
        holder.keyword = keyword;
        // A keyword named "cats" is labelled "#cats".
        holder.keywordLabel.setText("#" + keyword.getName());
        holder.keywordLabel.setVisibility(View.VISIBLE);
        holder.transparentImage.setVisibility(View.VISIBLE);
        // cachedPaths is keyed by keyword name and holds a local file path. Names not in it are
        // looked up remotely.
        if(!cachedPaths.containsKey(keyword.getName())) {
            // Runs on the executor thread while getView returns at once. Each bind of an uncached
            // name queues a new lookup, including a rebind of the same row to the same keyword.
            executorService.submit(new Callable() {
                @Override
                public Object call() throws Exception {


                    try {
                        // Counted down as soon as any response arrives, whatever its type. A
                        // failed request leaves it at one.
                        final CountDownLatch latchDown = new CountDownLatch(1);
                        // Requests this single keyword's animations. A CloudRequestException from
                        // the call is caught below, and the task returns null.
                        keywordController.getAnimationsByKeyword(keyword.getName(), 1, false, false, new CloudRequestListener() {
                            @Override
                            public void finishedRequest(Object response) {
                                latchDown.countDown();
                                if (response instanceof Keyword[]) {
                                    final Keyword[] keywords = (Keyword[]) response;
                                    // Only the first keyword and its first animation are used. The
                                    // response must hold at least one of each, or the indexing
                                    // throws inside this callback.
                                    Animation[] animations = keywords[0].getAnimations();
                                    final Animation animation = animations[0];
                                    String urlname = animation.getThumbnail().getUrl();
                                    String filePath = Directory.createCachedVideoPath(urlname.substring(urlname.lastIndexOf("/") + 1));

                                    // Queued on the same executor as the lookup, so it runs only
                                    // once that single worker is free.
                                    executorService.submit(new DownloadTask(urlname, filePath, new DownloadTaskListener() {
                                        @Override
                                        public void startedDownloading() {

                                        }

                                        @Override
                                        public void failedToDownload() {

                                        }

                                        @Override
                                        public void finishDownloading(final File file) {
                                            try {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A recycled row may show another keyword by now,
                                                        // and a screen that is gone loads nothing.
                                                        if (holder.keyword != keyword || activity.isDestroyed()) return;
                                                        Glide.with(activity)
                                                                .load(file)
                                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                .into(holder.imageView);
                                                    }
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }));

                                }


                            }

                            @Override
                            public void failed(Exception error, boolean isRetrying) {

                            }
                        });


                        // Waits at most 100 ms and does not check whether the count reached zero,
                        // so the worker moves on after a timeout just as after a response. A
                        // failed request holds the worker for the full 100 ms unless the thread is
                        // interrupted.
                        latchDown.await(100, TimeUnit.MILLISECONDS);
                    } catch (CloudRequestException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }
        else{
            Log.i(TAG,"Saved url " + keyword.getName());
            File filePath = new File(cachedPaths.get(keyword.getName()));
            try {
                // Reads the cached file into a byte array sized by its length cast to int, using a
                // single read call. An IOException from opening or reading is printed, and the row
                // still gets its background below.
                RandomAccessFile f = new RandomAccessFile(filePath, "r");
                FileDescriptor fd = f.getFD();
                int length = (int)filePath.length();
                byte[] buffer = new byte[length];
                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath));

                    int read = in.read(buffer, 0, buffer.length);
                    in.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        // Runs for every row, cached or not, drawing imageUri into the background view.
        Picasso.with(activity)
                .load(imageUri)
                .into(holder.image);


        return convertView;
    }


    public KeywordsAdapterContent getAdapterContent(){
        return adapterContent;
    }


    public void loadAdapter(){
        // Fetches only while the content is empty, so calls after a successful load do nothing. A
        // call made before the first response arrives sends a second request.
        if(adapterContent.getCount() == 0){
            try{

                keywordController.getKeywords(new CloudRequestListener() {
                    @Override
                    public void finishedRequest(Object response) {
                        // Responses that are not Keyword[] are dropped, and failed posts nothing,
                        // so a failure sends no message and leaves the list as it was.
                        if(response instanceof Keyword[]){
                            Message message = new Message();
                            message.obj = response;
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void failed(Exception error, boolean isRetrying) {

                    }
                });
            }
            catch (CloudRequestException e){
                e.printStackTrace();
            }
        }


    }




    /**
     * Per-row views cached on the row's tag. keyword records which keyword the row was last bound
     * to.
     */
    class ViewHolder{

        public ImageView imageView;
        public ImageView image;
        public TextView keywordLabel;
        public ImageView transparentImage;
        public Keyword keyword;
    }


    protected static class KeywordHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the adapter alive. Once the adapter is
         * collected, incoming messages are dropped.
         */
        private final WeakReference<AnimationKeywordsAdapter> keywordsAdapter;

        public KeywordHandler(AnimationKeywordsAdapter adapter){
            keywordsAdapter = new WeakReference<AnimationKeywordsAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            AnimationKeywordsAdapter adapter = keywordsAdapter.get();
            if(adapter != null) adapter.handleMessage(msg);
        }
    }


    /**
     * Acts on any what other than -1, and loadAdapter sends only 1. The keywords are appended, not
     * replaced, and listener is told only when it is non-null.
     */
    public void handleMessage(Message message){
        if(message.what != -1) {
            Keyword[] keywords = (Keyword[]) message.obj;
            adapterContent.addKeywords(keywords);
            if(listener != null){
                this.listener.finishedLoading();
            }
            notifyDataSetChanged();

        }
    }
}
