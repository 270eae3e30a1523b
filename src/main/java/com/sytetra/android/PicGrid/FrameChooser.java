/*
 * Shows a two-column grid of frames and returns the user's pick to the calling activity. The
 * "FrameMode" extra chooses the source: "Wonder" and "PicGrid" list bundled resources, and any
 * other value uses the thumbnails in PhotoMaker.onlineFrames. onCreate fills frameNames and fixes
 * the cell size, and FrameAdapter draws each cell from that list. The click listener maps a
 * position back to a frame name or URL, sets RESULT_OK and finishes.
 */
package com.sytetra.android.PicGrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sytetra.android.ads.AdsManager;
import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.BitmapHelper;
import com.sytetra.android.ads.Logger;
import com.sytetra.android.ads.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FrameChooser extends Activity {
    public static String rootPath = "";
    public static Dialog progressDialog = null;
    /**
     * Set in onCreate and used by the click listener to set the result and finish.
     */
    public static FrameChooser instance = null;

    public GridView gridView = null;
    public String frameMode = null;
    public int itemWidth;
    public int itemHeight;
    public List<String> frameNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_chooser);

        instance = FrameChooser.this;
        // Reserves 100dp of screen width and splits the rest into two columns. For example, a
        // 1080px screen where 100dp is 300px gives (1080 - 300) / 2 = 390px per cell.
        itemWidth = (AppUtils.screenWidth - AppUtils.dpToPx(100.0F)) / 2;

        // The caller must supply a FrameMode extra, because every later branch here, in getView
        // and in the click listener compares against it.
        frameMode = (String) getIntent().getExtras().get("FrameMode");
        try {
            if (frameMode.equals("Wonder")) {
                // Wonder cells are 3:4 portrait, so a width of 390 gives a height of 520. Both
                // other modes use square cells.
                itemHeight = itemWidth * 4 / 3;
                ResourceManager.listResources("wonder", frameNames);

            } else if (frameMode.equals("PicGrid")) {
                itemHeight = itemWidth;
                ResourceManager.listResources("picgrid", frameNames);

            } else {
                itemHeight = itemWidth;
                // Only thumbnail names are stored here. The click handler reads frameUrl at the
                // same index, so both lists must stay in the same order.
                for (int i=0;i<PhotoMaker.onlineFrames.size();i++) {
                    frameNames.add(PhotoMaker.onlineFrames.get(i).thumbName);
                }
            }
        } catch (Exception e) {
            // A failure while listing leaves frameNames partly or wholly empty. The grid then
            // shows fewer cells or none, and only this toast reports the problem.
            Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
        }

        ImageButton btBack = findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameChooser.this.finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new FrameAdapter(this));
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("FrameChooser", "### onPause().....");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("FrameChooser", "### onResume().....");
        // nextInt(10) % 2 is 0 for 0, 2, 4, 6 and 8, so an interstitial appears on about half of
        // resumes. The banner appears on every resume.
        if (new Random().nextInt(10) % 2 == 0) {
            AdsManager.showInterstitial(this);
        }
        AdsManager.showBanner(this, (LinearLayout) findViewById(R.id.adsLayout));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                Logger.log("FrameChooser", "You choose: " + frameNames.get(position));

                Intent resultIntent = new Intent();
                resultIntent.putExtra("FrameMode", frameMode);
                if (frameMode.equals("Wonder")) {
                    resultIntent.putExtra("FrameName", frameNames.get(position));

                } else if (frameMode.equals("PicGrid")) {
                    resultIntent.putExtra("FrameName", frameNames.get(position));

                } else {
                    // Online frames return their download URL in place of a name.
                    resultIntent.putExtra("FrameName", PhotoMaker.onlineFrames.get(position).frameUrl);
                }
                // setResult must come before finish so that the caller receives this intent.
                instance.setResult(Activity.RESULT_OK, resultIntent);
                instance.finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * getItem and getItemId return fixed placeholders, so only getCount and getView drive the
     * grid.
     */
    public final class FrameAdapter extends BaseAdapter {
        private Context context;
        public FrameAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() { return frameNames.size(); }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_frame_item, null);

                // New cells get the fixed size from onCreate, while recycled cells keep the holder
                // stored in their tag.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
                convertView.setLayoutParams(lp);

                holder.thumbView = convertView.findViewById(R.id.ivItem);
                holder.stateView = convertView.findViewById(R.id.ivState);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bitmap bitmap = null;
            if (frameMode.equals("Wonder") || frameMode.equals("PicGrid")) {
                // Bundled frames never change stateView, so it keeps the visibility that the
                // layout gives it.
                bitmap = ResourceManager.getBitmap(frameNames.get(position), 4);
            } else {
                // The thumbnail is read from the thumbs folder under dataDir. The full frame is
                // checked in the frames folder under the same name.
                bitmap = BitmapHelper.decodeBitmapFromFile(AppUtils.dataDir+"thumbs/"+ frameNames.get(position), 1);

                String framePath = AppUtils.dataDir+"frames/"+ frameNames.get(position);
                File f = new File(framePath);

                // marks a frame not downloaded yet
                holder.stateView.setVisibility(f.exists() ? View.GONE : View.VISIBLE);
            }

            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbView.setImageBitmap(bitmap);

            return convertView;
        }
    }

    /**
     * Holds the two image views of a cell so that recycled cells skip the findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView thumbView;
        public ImageView stateView;
    }
}
