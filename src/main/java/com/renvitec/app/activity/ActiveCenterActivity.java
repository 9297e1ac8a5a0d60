/*
 * Reads the cached home configuration and pulls two parallel lists out of
 * configs.home_banner_list: the banner picture URLs and their link URLs. The pictures are listed
 * through ImageLoader. The links live in a field because the item click looks one up by the tapped
 * position and opens it in WebViewActivity.
 */
package com.renvitec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvitec.app.R;
import com.renvitec.app.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity centre: the current activities, as the home configuration's banners list them
 * (picture and page); a tap opens the activity's page.
 */
public class ActiveCenterActivity extends BaseActivity {
    /**
     * Shares its index with the adapter's picture list, so position i of the list opens
     * links.get(i).
     */
    private final List<String> links = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_center_renvitec);
        setTitle("活动中心");

        List<String> images = new ArrayList<String>();
        String config = new AppInfo(this).getHomeConfig();
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject configs = new JSONObject(config).optJSONObject("configs");
                JSONObject banners = configs == null ? null : configs.optJSONObject("home_banner_list");
                if (banners != null) {
                    // getJSONArray throws when either array is missing. The catch below then
                    // leaves both lists empty and the empty view shows.
                    JSONArray imageArray = banners.getJSONArray("image_url");
                    JSONArray linkArray = banners.getJSONArray("link_url");
                    for (int i = 0; i < imageArray.length(); i++) {
                        images.add(imageArray.getString(i));
                        // optString yields an empty string when the link array is shorter; for
                        // example, three pictures and two links give the third an empty link.
                        // Pictures and links stay aligned because a failing getString adds
                        // neither.
                        links.add(linkArray.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ListView list = (ListView) findViewById(R.id.active_list);
        list.setEmptyView(findViewById(R.id.active_empty));
        // Resource 0 is never used because getView inflates the item layout itself, reusing
        // convertView when the list passes one back.
        list.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = (ImageView) getLayoutInflater().inflate(R.layout.item_renvitec_activity, parent, false);
                }
                ImageLoader.getInstance().displayImage(getItem(position), image);
                return image;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActiveCenterActivity.this, WebViewActivity.class);
                intent.putExtra("webActivityUrl", links.get(position));
                startActivity(intent);
            }
        });
    }
}
