/*
 * Shows a list of stories fetched from a JSON endpoint, and fills an ad container with banner and
 * popup ad units fetched from two more endpoints. onCreateView builds the list and, only when a
 * network is up, starts the story and banner tasks. Each scroll state change starts a popup-ad
 * request. Vidiolist turns the "Storylist" array into Vidioitem rows. VidioAdapter Base64-decodes
 * each row's link and title, derives a video id, and loads a thumbnail by that id. A row click or
 * thumbnail click passes the id to VidioActivity under the extra "vidiolink".
 */
package com.lorroza.movie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vidiofragment extends Fragment  implements AdapterView.OnItemClickListener {
    private String adid;
    private String banerurl;
    private LinearLayout linearLayout;
    private ListView list_vidio;
    private String pokemon;
    private String popupurl;
    private String vidioural;
    private String encodedlink;
    /**
     * Holds the last "Storylist" array parsed by Vidiolist; it is replaced on each successful
     * load.
     */
    JSONArray storylist = null;

    private ImageView imageView;
    private String vidiolink;

    private LinearLayout adViewContainer;
    String name;
    JSONObject jObject;
    JSONObject getJSON;
    /**
     * Shared with every VidioAdapter the fragment creates, so each successful story load appends
     * its rows here rather than replacing earlier ones.
     */
    private ArrayList<Vidioitem> vidiolist =  new ArrayList<Vidioitem>();
    private ProgressDialog pDialog;

    /**
     * Reassigned for each popup unit id; requestNewInterstitial always loads whichever instance
     * was assigned last.
     */
    InterstitialAd mInterstitialAd;



    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vidiolist, container, false);


        this.list_vidio = rootView.findViewById(R.id.list_vidio);
        // The fragment itself handles row clicks through onItemClick.
        this.list_vidio.setOnItemClickListener(this);
        this.adViewContainer = rootView.findViewById(R.id.adViewContainer);

        // The list, banner and popup endpoints differ only in path and query; A=10 and ApId=10
        // appear in all three.
        this.vidioural = "http://stories.example/api/APIProvider/StoryList?ApId=10";
        this.banerurl = "http://stories.example/api/APIProvider/ReceiveAdBlocks?A=10&T=Banner";
        this.popupurl = "http://stories.example/api/APIProvider/ReceiveAdBlocks?A=10&T=Popup";

        // With no active or connecting network, neither the stories nor the banners are requested,
        // and the list stays empty.
        if (checkStatus()) {
            new Vidiolist().execute(new String[0]);
            new BannerAds().execute(new String[0]);
        }

        list_vidio.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // Runs on every scroll state change, not just once, so each change starts a new
                // popup-ad fetch and a new interstitial load per unit id.
                new PopupAds().execute();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });




        return rootView;
    }


    /**
     * True when an active network is connected or connecting; a null active network counts as
     * offline.
     */
    private boolean checkStatus() {
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();
        return (nw != null) && (nw.isConnectedOrConnecting());
    }


    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        this.vidiolink = ((TextView)view.findViewById(R.id.decrypt)).getText().toString().replaceAll("https://www.youtube.com/watch", "");
        String videoid = this.vidiolink.replace("?", "").replaceAll("v=", "");
        Intent myIntent = new Intent(getActivity(), VidioActivity.class);
        myIntent.putExtra("vidiolink", videoid);
        getActivity().startActivity(myIntent);

        // The activity is started first, whatever the network state; the offline toast only
        // follows it.
        if (checkStatus() == false) {
            Toast.makeText(getActivity(), "not diaply ads", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads into mInterstitialAd, so that field must be assigned and given its unit id before this
     * call.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Json class
    private class Vidiolist extends AsyncTask<String, String, JSONObject> {
        /**
         * Downloads the story list off the main thread while a modal, non-cancelable progress
         * dialog is shown.
         */
        int[] downloadState;
        private ProgressDialog pDialog;


        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please Wait ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // Returns whatever JSONParser yields for the list URL; a null result is handled in
            // onPostExecute.
            JSONObject json = jParser.getJSONFromUrl(vidioural);
            return json;
        }


        protected void onPostExecute(JSONObject json) {
            // If the fragment is detached by the time the task ends, it returns before dismissing
            // the dialog or touching any views.
            if (getActivity() == null) {
                return;
            }
            pDialog.dismiss();
            // The dialog is dismissed before this check, so a failed fetch still closes it.
            if (json == null) {
                return;
            }

            try {
                storylist = json.getJSONArray("Storylist");
                for (int i = 0; i < storylist.length(); i++) {
                    Vidioitem item =  new Vidioitem();
                    JSONObject c = storylist.getJSONObject(i);
                    // "Description" holds the Base64-encoded video link and "Title" holds the
                    // Base64-encoded title; both are decoded in getView. ImagePath is stored, but
                    // getView takes the thumbnail from the video id instead.
                    item.setImg(c.getString("ImagePath"));
                    item.setvideotitle(c.getString("Title"));
                    item.setVidiolink(c.getString("Description"));
                    vidiolist.add(item);
                    // A new adapter over the shared list is set after each item, so the list shows
                    // every row added so far.
                    VidioAdapter adapter =  new VidioAdapter(getActivity(), R.layout.vidio_list_item, vidiolist);
                    list_vidio.setAdapter(adapter);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Renders each Vidioitem by decoding its Base64 link and title, then binds the thumbnail,
     * title and bare video id into a recycled row.
     */
    private class VidioAdapter extends ArrayAdapter<Vidioitem> {
        ViewHolder holder;
        LayoutInflater vi;
        int Resource;
        /**
         * Points to the same list the fragment passed in, so the thumbnail click and getView index
         * into the fragment's vidiolist.
         */
        ArrayList<Vidioitem> vidiolist;




        public VidioAdapter(Context context, int resource, ArrayList<Vidioitem> objects) {
            super(context, resource, objects);
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resource = resource;
            vidiolist = objects;
        }


        /**
         * holder is a field reused across calls; it always refers to the holder of the row being
         * bound at that moment.
         */
        public View getView (final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // The inflate, findViewById and click-listener work runs only for new rows; recycled
            // rows reuse the holder stored in their tag.
            if (v == null) {
                holder =  new ViewHolder();
                v = vi.inflate(Resource, null);
                holder.videoimg = v.findViewById(R.id.videoimg);
                holder.videotitle = v.findViewById(R.id.videotitle);
                holder.txtdecrypt = v.findViewById(R.id.decrypt);

                // The thumbnail click decodes the link and launches VidioActivity the same way
                // onItemClick does, for the row that holds it now.
                final ViewHolder rowHolder = holder;
                // This listener is attached once per row view. Because row views are recycled, it
                // finds the current position with getPositionForView on each click rather than
                // capturing position.
                holder.videoimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        encodedlink = vidiolist.get(list_vidio.getPositionForView(v)).getVidiolink();
                        byte[] data = Base64.decode(encodedlink, Base64.DEFAULT);
                        try {
                            String text = new String(data, "UTF-8");
                            rowHolder.txtdecrypt.setText(text);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String decodedlink = rowHolder.txtdecrypt.getText().toString();
                        vidiolink = decodedlink.replaceAll("https://www.youtube.com/watch", "");
                        String videoid = vidiolink.replace("?", "").replaceAll("v=", "");
                        Intent myIntent = new Intent(getActivity(), VidioActivity.class);
                        myIntent.putExtra("vidiolink", videoid);
                        getActivity().startActivity(myIntent);

                        if (checkStatus() == false) {
                            Toast.makeText(getActivity(), "not diaply ads", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                holder.txtlink1 = v.findViewById(R.id.txtlink1);

                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            // Base64.DEFAULT decodes the stored link, and the text is written into the decrypt
            // view, which onItemClick later reads back.
            encodedlink = vidiolist.get(position).getVidiolink();
            byte[] data = Base64.decode(encodedlink, Base64.DEFAULT);
            try {
                String text = new String(data, "UTF-8");
                holder.txtdecrypt.setText(text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String decodedlink = holder.txtdecrypt.getText().toString();
            vidiolink = decodedlink.replaceAll("https://www.youtube.com/watch", "");
            String videoid = vidiolink.replace("?", "").replaceAll("v=", "");

            Picasso.with(getActivity()).load("http://img.youtube.com/vi/" + videoid + "/mqdefault.jpg").into(this.holder.videoimg);

            this.holder.videotitle.setText(this.vidiolist.get(position).getvideotitle());

            // The raw Base64 title is set first and then read back from the view to decode it, so
            // the view ends up holding the decoded text.
            String title = this.holder.videotitle.getText().toString();
            byte[] datatitle = Base64.decode(title, Base64.DEFAULT);
            try {
                String text = new String(datatitle, "UTF-8");
                this.holder.videotitle.setText(text);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            holder.txtlink1.setText(decodedlink.replace("https://www.youtube.com/watch?v=", ""));


            return v;
        }

        private boolean checkStatus() {
            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nw = cm.getActiveNetworkInfo();
            return (nw != null) && (nw.isConnectedOrConnecting());
        }

        /**
         * Fetches a bitmap from the first URL on a background thread and sets it into the given
         * ImageView. It passes null to the ImageView when the download or decode throws.
         */
        private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }


            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap mIcon = null;
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    mIcon = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
                return mIcon;
            }


            protected void onPostExecute(Bitmap result) {
                bmImage.setImageBitmap(result);
            }
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView txtdecrypt;
            public TextView txtlink1;
            public ImageView videoimg;
            public TextView videotitle;

            public ViewHolder() {
            }
        }
    }

    private class PopupAds extends AsyncTask<String, String, JSONObject> {


        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Fetches the popup ad configuration; a null result makes onPostExecute return without
         * loading anything.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(popupurl);
            return json;
        }


        protected void onPostExecute(JSONObject json) {
            if (json == null || getActivity() == null) {
                return;
            }
            try {
                // Each "UnitID" entry in "AdMobList" produces its own interstitial, and each one
                // shows itself as soon as it loads.
                JSONArray array = json.getJSONArray("AdMobList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    adid = c.getString("UnitID");
                    mInterstitialAd = new InterstitialAd(getActivity());
                    // Captured so the listener shows the ad it was attached to, even after a later
                    // loop pass reassigns mInterstitialAd.
                    final InterstitialAd ad = mInterstitialAd;
                    mInterstitialAd.setAdUnitId(adid);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Shows the interstitial that this listener belongs to.
                            if (ad.isLoaded()) {
                                ad.show();
                            }
                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });

                    // Must follow the assignment and setAdUnitId above, because
                    // requestNewInterstitial loads mInterstitialAd.
                    requestNewInterstitial();


                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    private class BannerAds extends AsyncTask<String, String, JSONObject> {


        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Fetches the banner ad configuration, which is parsed from the same "AdMobList"/"UnitID"
         * shape as the popups.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(banerurl);
            return json;
        }


        protected void onPostExecute (JSONObject json) {
            if (json == null || getActivity() == null) {
                return;
            }
            try {
                // Each unit id adds one BANNER-sized AdView to adViewContainer, so n entries stack
                // n banners in order.
                JSONArray array = json.getJSONArray("AdMobList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    name = c.getString("UnitID");
                    AdView mAdView = new AdView(getActivity());
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(name);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // setAdSize and setAdUnitId were both called just above, so the request is
                    // sent for every entry.
                    if ((mAdView.getAdSize() != null) || (mAdView.getAdUnitId() != null)) {
                        mAdView.loadAd(adRequest);
                    }
                    // The view is added whether or not the load succeeds.
                    adViewContainer.addView(mAdView);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
