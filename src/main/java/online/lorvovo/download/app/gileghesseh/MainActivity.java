package online.lorvovo.download.app.gileghesseh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rey.material.widget.ProgressView;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base address for every request. API paths are appended as given and start with "/".
     */
    String strSite = "http://stories.example";

    /**
     * Each list (All, by writer, by language, favourites) has nine arrays that share one index:
     * id, name, writer, language, editor, description, file URL, cover URL and favourite flag.
     */
    public String[] strArySongID;
    public String[] strArySongName;
    public String[] strArySongWriter;
    public String[] strArySongLanguage;
    public String[] strArySongEditor;
    public String[] strArySongDesc;
    public String[] strAryWritersID;
    public String[] strAryWritersName;
    public String[] strArySongURL;
    public String[] strArySongCoverURL;
    /**
     * Favourite flags are always loaded as false when a list is parsed.
     */
    public Boolean[] isArySongFavByLang;
    public Boolean[] isArySongFav;
    public String[] strArySongIDByWriter;
    public String[] strArySongNameByWriter;
    public String[] strArySongWriterByWriter;
    public String[] strArySongLanguageByWriter;
    public String[] strArySongEditorByWriter;
    public String[] strArySongDescByWriter;
    public Boolean[] isArySongFavByWriter;
    public String[] strArySongURLByWriter;
    public String[] strArySongCoverURLByWriter;
    public String[] strArySongIDByLang;
    public String[] strArySongNameByLang;
    public String[] strArySongWriterByLang;
    public String[] strArySongLanguageByLang;
    public String[] strArySongEditorByLang;
    public String[] strArySongDescByLang;
    public String[] strArySongURLByLang;
    public String[] strArySongCoverURLByLang;
    public Boolean[] isArySongFavByFav;
    public String[] strArySongIDByFav;
    public String[] strArySongNameByFav;
    public String[] strArySongWriterByFav;
    public String[] strArySongLanguageByFav;
    public String[] strArySongEditorByFav;
    public String[] strArySongDescByFav;
    public String[] strArySongURLByFav;
    public String[] strArySongCoverURLByFav;
    public String[] strAryAllID;
    public String[] strAryLanguagesID;
    public String[] strAryLanguagesName;
    /**
     * Last page number requested for All. 0 means none yet, so the next request is for page 1.
     */
    int pagenum=0;
    /**
     * Minute times 60 plus second at the last paging request, from 0 to 3599.
     */
    int intTimeAsSeconds=0;
    int intPage=1; //1=All - 2=Writers - 3=Languages - 4=Favs - 5=About - -1=Stories of one writer - -2=Stories of one language
    Calendar calendar;
    playListCustomAdapter adapter;
    /**
     * First visible row at the last scroll event, used to tell forward scrolling from backward
     * scrolling.
     */
    int mLastFirstVisibleItem=0;

    Typeface tf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Start time for the paging gate, so a scroll within 2 seconds of launch does not request
        // page 2.
        calendar = Calendar.getInstance();
        intTimeAsSeconds=(calendar.get(Calendar.MINUTE)*60)+calendar.get(Calendar.SECOND);

        // One typeface is loaded from assets and passed to every story adapter and label.
        tf = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");

        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
        prgV.setVisibility(View.VISIBLE);

        TextView lblAll = (TextView) findViewById(R.id.lblfu);
        lblAll.setTypeface(tf);

        ListView lstW = (ListView) findViewById(R.id.lstAll);
        // The first page of All loads at startup, which matches intPage's starting value of 1.
        CompletedTheList(lstW,"/api/v1/stories/get");

        lstW = (ListView) findViewById(R.id.lstWriters);

        AdapterView.OnItemClickListener mListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Set once here and kept across adapter changes. It reads strAryWritersID at the
                // clicked position, so LoadWriters must keep ids and names in the same order.
                StoriesByWriter(strAryWritersID[position]);

            }
        };
        lstW.setOnItemClickListener(mListClick);

        lstW = (ListView) findViewById(R.id.lstLanguage);

        AdapterView.OnItemClickListener mListClick2 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads strAryLanguagesID at the clicked position, so LoadLanguages must keep ids
                // and names in the same order.
                StoriesByLanguage(strAryLanguagesID[position]);

            }
        };
        lstW.setOnItemClickListener(mListClick2);

        Alarm alarm = new Alarm();
        alarm.SetAlarm(getApplicationContext());

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stories.example/"));
                startActivity(myIntent);
            }
        });
    }

    /**
     * Shows the stories of one writer. A cached copy named "gghw" + writer id + ".dat" is shown
     * first when it exists, and the network response then replaces it.
     */
    private void StoriesByWriter(final String Writer){

        TextView lblError = (TextView) findViewById(R.id.lblError);
        lblError.setVisibility(View.GONE);

        // Set before any loading starts, so Back returns to the writers list even when loading
        // fails.
        intPage=-1;
        if (isFileExist("gghw" + Writer + ".dat")) {
            String jsonStr = ReadFile("gghw" + Writer + ".dat");

            // Any exception while reading the cache, including a missing key, leaves the screen as
            // it was and waits for the network response.
            try {
                adapter = null;
                JSONObject JObject = new JSONObject(jsonStr);
                JSONArray data = JObject.getJSONArray("data");

                strArySongIDByWriter = new String[data.length()];
                strArySongURLByWriter = new String[data.length()];
                strArySongCoverURLByWriter = new String[data.length()];
                strArySongNameByWriter = new String[data.length()];
                strArySongWriterByWriter = new String[data.length()];
                strArySongLanguageByWriter = new String[data.length()];
                strArySongEditorByWriter = new String[data.length()];
                strArySongDescByWriter = new String[data.length()];
                isArySongFavByWriter = new Boolean[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    strArySongIDByWriter[i] = data.getJSONObject(i).getString("id");
                    strArySongURLByWriter[i] = data.getJSONObject(i).getString("song_file");
                    strArySongCoverURLByWriter[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                    strArySongNameByWriter[i] = data.getJSONObject(i).getString("title");
                    strArySongWriterByWriter[i] = data.getJSONObject(i).getString("writer");
                    strArySongLanguageByWriter[i] = data.getJSONObject(i).getString("goyesh");
                    strArySongEditorByWriter[i] = data.getJSONObject(i).getString("editor");
                    strArySongDescByWriter[i] = data.getJSONObject(i).getString("desc");
                    isArySongFavByWriter[i] = false;
                }
                adapter = new playListCustomAdapter(getApplicationContext(),strArySongIDByWriter,strArySongURLByWriter,strArySongCoverURLByWriter,strArySongNameByWriter,strArySongWriterByWriter,strArySongLanguageByWriter,strArySongEditorByWriter,strArySongDescByWriter,isArySongFavByWriter, tf,this);
                ListView lst;
                lst = (ListView) findViewById(R.id.lstStoriesByWriter);
                lst.setAdapter(adapter);
                lst.invalidate();

                LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        if (isInternetAvailable()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();

            // Allows up to 2 retries, with a 1500 ms pause between attempts.
            client.setMaxRetriesAndTimeout(2, 1500);
            rParam.add("id", Writer);
            // The handler is created on the UI thread, and the loopj client delivers its callbacks
            // back to that thread, which is why they can change views directly.
            client.post(strSite + "/api/v1/stories/get_by_writer", rParam, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    // The response is written to the cache only when its text contains "errors".
                    // Otherwise any existing cache file stays unchanged.
                    if (jsonStr.contains("errors")) {
                        SaveFile("gghw" + Writer + ".dat", jsonStr);
                    }

                    adapter=null;

                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        strArySongIDByWriter = new String[data.length()];
                        strArySongURLByWriter = new String[data.length()];
                        strArySongCoverURLByWriter = new String[data.length()];
                        strArySongNameByWriter = new String[data.length()];
                        strArySongWriterByWriter = new String[data.length()];
                        strArySongLanguageByWriter = new String[data.length()];
                        strArySongEditorByWriter = new String[data.length()];
                        strArySongDescByWriter = new String[data.length()];
                        isArySongFavByWriter = new Boolean[data.length()];

                        for (int i = 0; i < data.length(); i++) {
                            strArySongIDByWriter[i] = data.getJSONObject(i).getString("id");
                            strArySongURLByWriter[i] = data.getJSONObject(i).getString("song_file");
                            strArySongCoverURLByWriter[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                            strArySongNameByWriter[i] = data.getJSONObject(i).getString("title");
                            strArySongWriterByWriter[i] = data.getJSONObject(i).getString("writer");
                            strArySongLanguageByWriter[i] = data.getJSONObject(i).getString("goyesh");
                            strArySongEditorByWriter[i] = data.getJSONObject(i).getString("editor");
                            strArySongDescByWriter[i] = data.getJSONObject(i).getString("desc");
                            isArySongFavByWriter[i] = false;
                        }
                        adapter = new playListCustomAdapter(getApplicationContext(),strArySongIDByWriter,strArySongURLByWriter,strArySongCoverURLByWriter,strArySongNameByWriter,strArySongWriterByWriter,strArySongLanguageByWriter,strArySongEditorByWriter,strArySongDescByWriter,isArySongFavByWriter, tf,MainActivity.this);
                        ListView lst;
                        lst = (ListView) findViewById(R.id.lstStoriesByWriter);
                        lst.setAdapter(adapter);
                        lst.invalidate();

                        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                        LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                        LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                        LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                        LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                        LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                        llAll.setVisibility(View.GONE);
                        llWriters.setVisibility(View.GONE);
                        llLanguage.setVisibility(View.GONE);
                        llFav.setVisibility(View.GONE);
                        llAbout.setVisibility(View.GONE);
                        llStoriesByLanguage.setVisibility(View.GONE);
                        llStoriesByWriter.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }else{
            if(!isFileExist("gghw" + Writer + ".dat")){
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the stories of one language. It uses the "gghl" + id + ".dat" cache and sets intPage
     * to -2, so Back returns to the language list.
     */
    private void StoriesByLanguage(final String Language){

        TextView lblError = (TextView) findViewById(R.id.lblError);
        lblError.setVisibility(View.GONE);

        intPage=-2;
        if (isFileExist("gghl" + Language + ".dat")) {
            String jsonStr = ReadFile("gghl" + Language + ".dat");

            try {
                JSONObject JObject = new JSONObject(jsonStr);
                JSONArray data = JObject.getJSONArray("data");

                strArySongIDByLang = new String[data.length()];
                strArySongURLByLang = new String[data.length()];
                strArySongCoverURLByLang = new String[data.length()];
                strArySongNameByLang = new String[data.length()];
                strArySongWriterByLang = new String[data.length()];
                strArySongLanguageByLang = new String[data.length()];
                strArySongEditorByLang = new String[data.length()];
                strArySongDescByLang = new String[data.length()];
                isArySongFavByLang = new Boolean[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    strArySongIDByLang[i] = data.getJSONObject(i).getString("id");
                    strArySongURLByLang[i] = data.getJSONObject(i).getString("song_file");
                    strArySongCoverURLByLang[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                    strArySongNameByLang[i] = data.getJSONObject(i).getString("title");
                    strArySongWriterByLang[i] = data.getJSONObject(i).getString("writer");
                    strArySongLanguageByLang[i] = data.getJSONObject(i).getString("goyesh");
                    strArySongEditorByLang[i] = data.getJSONObject(i).getString("editor");
                    strArySongDescByLang[i] = data.getJSONObject(i).getString("desc");
                    isArySongFavByLang[i] = false;
                }
                adapter = new playListCustomAdapter(getApplicationContext(),strArySongIDByLang,strArySongURLByLang,strArySongCoverURLByLang,strArySongNameByLang,strArySongWriterByLang,strArySongLanguageByLang,strArySongEditorByLang,strArySongDescByLang,isArySongFavByLang, tf,this);
                ListView lst;
                lst = (ListView) findViewById(R.id.lstStoriesByLanguage);
                lst.setAdapter(adapter);
                lst.invalidate();

                LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.VISIBLE);
                llStoriesByWriter.setVisibility(View.GONE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        if(isInternetAvailable()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();

            client.setMaxRetriesAndTimeout(2, 1500);
            rParam.add("id", Language);
            // The adapter field is cleared before the request, and the success callback assigns a
            // new one.
            adapter = null;
            client.post(strSite + "/api/v1/stories/get_by_goyesh", rParam, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    // The cache is written under the same rule as the writer lists: only when the
                    // response text contains "errors".
                    if (jsonStr.contains("errors")) {
                        SaveFile("gghl" + Language + ".dat", jsonStr);
                    }

                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        strArySongIDByLang = new String[data.length()];
                        strArySongURLByLang = new String[data.length()];
                        strArySongCoverURLByLang = new String[data.length()];
                        strArySongNameByLang = new String[data.length()];
                        strArySongWriterByLang = new String[data.length()];
                        strArySongLanguageByLang = new String[data.length()];
                        strArySongEditorByLang = new String[data.length()];
                        strArySongDescByLang = new String[data.length()];
                        isArySongFavByLang = new Boolean[data.length()];

                        for (int i = 0; i < data.length(); i++) {
                            strArySongIDByLang[i] = data.getJSONObject(i).getString("id");
                            strArySongURLByLang[i] = data.getJSONObject(i).getString("song_file");
                            strArySongCoverURLByLang[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                            strArySongNameByLang[i] = data.getJSONObject(i).getString("title");
                            strArySongWriterByLang[i] = data.getJSONObject(i).getString("writer");
                            strArySongLanguageByLang[i] = data.getJSONObject(i).getString("goyesh");
                            strArySongEditorByLang[i] = data.getJSONObject(i).getString("editor");
                            strArySongDescByLang[i] = data.getJSONObject(i).getString("desc");
                            isArySongFavByLang[i] = false;
                        }
                        adapter = new playListCustomAdapter(getApplicationContext(),strArySongIDByLang,strArySongURLByLang,strArySongCoverURLByLang,strArySongNameByLang,strArySongWriterByLang,strArySongLanguageByLang,strArySongEditorByLang,strArySongDescByLang,isArySongFavByLang, tf,MainActivity.this);
                        ListView lst;
                        lst = (ListView) findViewById(R.id.lstStoriesByLanguage);
                        lst.setAdapter(adapter);
                        lst.invalidate();

                        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                        LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                        LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                        LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                        LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                        LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                        llAll.setVisibility(View.GONE);
                        llWriters.setVisibility(View.GONE);
                        llLanguage.setVisibility(View.GONE);
                        llFav.setVisibility(View.GONE);
                        llAbout.setVisibility(View.GONE);
                        llStoriesByLanguage.setVisibility(View.VISIBLE);
                        llStoriesByWriter.setVisibility(View.GONE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }else{
            if(!isFileExist("gghl" + Language + ".dat")) {
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads one page of stories, newest first (orderby date, order desc), into theList. It runs at
     * startup, from the menu and Back handlers, and from the scroll listener for further pages.
     */
    private void CompletedTheList(final ListView theList,String apiPath){

        // pagenum is raised before the request and lowered again in onFailure, so a failed page is
        // requested again on the next call. In onSuccess a value of 1 replaces the list and
        // anything above 1 appends to it. Callers set it to 0 to start again from page 1.
        pagenum++;

        if (isInternetAvailable()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();

            client.setMaxRetriesAndTimeout(2, 1500);
            rParam.add("orderby", "date");
            rParam.add("order", "desc");
            rParam.add("pagenum", "" + pagenum);
            client.post(strSite + apiPath, rParam, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    pagenum--;
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    Boolean jsonerror = false;

                    adapter = null;

                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        // Page 1 allocates fresh arrays sized to this response, which drops any
                        // pages loaded before.
                        if(pagenum==1){
                            strArySongID = new String[data.length()];
                            strArySongURL = new String[data.length()];
                            strArySongCoverURL = new String[data.length()];
                            strArySongName = new String[data.length()];
                            strArySongWriter = new String[data.length()];
                            strArySongLanguage = new String[data.length()];
                            strArySongEditor = new String[data.length()];
                            strArySongDesc = new String[data.length()];
                            isArySongFav = new Boolean[data.length()];

                            for (int i = 0; i < data.length(); i++) {
                                strArySongID[i] = data.getJSONObject(i).getString("id");
                                strArySongURL[i] = data.getJSONObject(i).getString("song_file");
                                strArySongCoverURL[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                                strArySongName[i] = data.getJSONObject(i).getString("title");
                                strArySongWriter[i] = data.getJSONObject(i).getString("writer");
                                strArySongLanguage[i] = data.getJSONObject(i).getString("goyesh");
                                strArySongEditor[i] = data.getJSONObject(i).getString("editor");
                                strArySongDesc[i] = data.getJSONObject(i).getString("desc");
                                isArySongFav[i] = false;
                            }

                            // Only page 1 is cached to gghdate.dat, and only when the response
                            // text contains "errors".
                            if (jsonStr.contains("errors")) {
                                SaveFile("gghdate.dat", jsonStr);
                            }

                        }else if(pagenum > 1){

                            // Later pages are parsed into temporary arrays and appended, so the
                            // nine arrays keep the same length and index i names the same story in
                            // each of them. The adapter depends on that alignment. Example: 20
                            // stories on page 1 and 20 on page 2 give nine arrays of 40.
                            String[] strArySongID2 = new String[data.length()];
                            String[] strArySongURL2 = new String[data.length()];
                            String[] strArySongCoverURL2 = new String[data.length()];
                            String[] strArySongName2 = new String[data.length()];
                            String[] strArySongWriter2 = new String[data.length()];
                            String[] strArySongLanguage2 = new String[data.length()];
                            String[] strArySongEditor2 = new String[data.length()];
                            String[] strArySongDesc2 = new String[data.length()];
                            Boolean[] isArySongFav2 = new Boolean[data.length()];

                            for (int i = 0; i < data.length(); i++) {
                                strArySongID2[i] = data.getJSONObject(i).getString("id");
                                strArySongURL2[i] = data.getJSONObject(i).getString("song_file");
                                strArySongCoverURL2[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                                strArySongName2[i] = data.getJSONObject(i).getString("title");
                                strArySongWriter2[i] = data.getJSONObject(i).getString("writer");
                                strArySongLanguage2[i] = data.getJSONObject(i).getString("goyesh");
                                strArySongEditor2[i] = data.getJSONObject(i).getString("editor");
                                strArySongDesc2[i] = data.getJSONObject(i).getString("desc");
                                isArySongFav2[i] = false;
                            }

                            strArySongID = AddTwoStringArray(strArySongID,strArySongID2);
                            strArySongURL = AddTwoStringArray(strArySongURL,strArySongURL2);
                            strArySongCoverURL = AddTwoStringArray(strArySongCoverURL,strArySongCoverURL2);
                            strArySongName = AddTwoStringArray(strArySongName,strArySongName2);
                            strArySongWriter = AddTwoStringArray(strArySongWriter,strArySongWriter2);
                            strArySongLanguage = AddTwoStringArray(strArySongLanguage,strArySongLanguage2);
                            strArySongEditor = AddTwoStringArray(strArySongEditor,strArySongEditor2);
                            strArySongDesc = AddTwoStringArray(strArySongDesc,strArySongDesc2);
                            isArySongFav = AddTwoBooleanArray(isArySongFav,isArySongFav2);
                        }

                    } catch (JSONException e) {
                        jsonerror = true;
                    }

                    // When parsing failed, the list keeps its previous adapter, scroll position
                    // and scroll listener.
                    if (jsonerror == false){
                        adapter = new playListCustomAdapter(getApplicationContext(),strArySongID,strArySongURL,strArySongCoverURL,strArySongName,strArySongWriter,strArySongLanguage,strArySongEditor,strArySongDesc,isArySongFav, tf,MainActivity.this);

                        // keep the scroll position while the list is refilled
                        int index = theList.getFirstVisiblePosition();
                        View v = theList.getChildAt(0);
                        // This is the first row's offset from the list's top padding, and it is
                        // negative when the row is partly scrolled off. Example: if row 12 is
                        // first visible and its top sits 40 px above the padding, index is 12 and
                        // top is -40. setSelectionFromTop(12, -40) then puts that row back in the
                        // same place.
                        int top = (v == null) ? 0 : (v.getTop() - theList.getPaddingTop());

                        // setAdapter moves the list back to the top, so index and top must be read
                        // before this call, not after it.
                        theList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        theList.invalidate();

                        theList.setSelectionFromTop(index, top);

                        // A ListView holds a single scroll listener, so this replaces the one set
                        // for the previous page. The new listener captures theList for the paging
                        // calls it makes.
                        theList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Only scroll events from theList itself can trigger paging.
                                if(view.getId() == theList.getId()){
                                    final int currentFirstVisibleItem = theList.getFirstVisiblePosition();

                                    // The test uses >=, so scroll callbacks that leave the first
                                    // visible row where it was also pass. AbsListView also calls
                                    // onScroll when the listener is set and after layout changes.
                                    // The time gate below is what keeps these calls from sending a
                                    // request every time.
                                    if(currentFirstVisibleItem >= mLastFirstVisibleItem){
                                        // load the next page at most once every few seconds
                                        calendar = Calendar.getInstance();
                                        int intSeconds = (calendar.get(Calendar.MINUTE)*60)+calendar.get(Calendar.SECOND);
                                        // The seconds value is minute times 60 plus second, so it
                                        // runs from 0 to 3599 and ignores the hour. A next page is
                                        // requested only when more than 2 seconds separate this
                                        // scroll event from the last request. Example: a last
                                        // request at minute 5, second 30 gives 330. A scroll at
                                        // 5:32 gives 332, a difference of 2, so nothing is sent.
                                        // At 5:33 the difference is 3 and the request goes out.
                                        // Across the hour, 59:59 (3599) followed by 0:01 (1)
                                        // differ by 3598, so the request also goes out.
                                        if (Math.abs(intSeconds-intTimeAsSeconds) >2) {
                                            CompletedTheList(theList,"/api/v1/stories/get");
                                            intTimeAsSeconds = intSeconds;
                                        }
                                    }else if(currentFirstVisibleItem < mLastFirstVisibleItem){

                                    }
                                    // Stored after the comparison, so the next event is compared
                                    // with this one.
                                    mLastFirstVisibleItem = currentFirstVisibleItem;
                                }
                            }
                        });

                        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                        llAll.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                        theList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            if (!isFileExist("gghdate.dat")) {
                TextView lblError = (TextView) findViewById(R.id.lblError);
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the writer list. The cached gghwriters.dat is shown first when present.
     * strAryWritersID and strAryWritersName are filled in the same order, and the list click
     * handler in onCreate relies on that to map a row position to an id.
     */
    private void LoadWriters(){
        if (isFileExist("gghwriters.dat")) {
            String jsonStr = ReadFile("gghwriters.dat");

            try {
                JSONObject JObject = new JSONObject(jsonStr);
                JSONArray data = JObject.getJSONArray("data");

                strAryWritersID = new String[data.length()];
                strAryWritersName = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    strAryWritersID[i] = data.getJSONObject(i).getString("id");
                    strAryWritersName[i] = data.getJSONObject(i).getString("fullname");
                }
            } catch (JSONException e) {

            }

            ListView lst;
            lst = (ListView) findViewById(R.id.lstWriters);
            ArrayAdapter myAdapter = new ArrayAdapter(getApplicationContext(), R.layout.writers_list, strAryWritersName);
            lst.setAdapter(myAdapter);
            lst.invalidate();
            LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
            llWriters.setVisibility(View.VISIBLE);
            LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
            llAll.setVisibility(View.GONE);
            ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
            prgV.setVisibility(View.GONE);
        }

        if (isInternetAvailable()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();
            client.setMaxRetriesAndTimeout(2, 1500);
            client.post(strSite + "/api/v1/writers/get", rParam, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        strAryWritersID = new String[data.length()];
                        strAryWritersName = new String[data.length()];

                        for(int i=0; i < data.length();i++){
                            strAryWritersID[i] = data.getJSONObject(i).getString("id");
                            strAryWritersName[i] = data.getJSONObject(i).getString("fullname");
                        }
                        // The cache is written only after every entry has parsed, and only when
                        // the response text contains "errors".
                        if (jsonStr.contains("errors")) {
                            SaveFile("gghwriters.dat", jsonStr);
                        }
                    } catch (JSONException e) {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                        // After a parse error the list on screen is left as it was.
                        return;
                    }

                    ListView lst;
                    lst = (ListView) findViewById(R.id.lstWriters);
                    ArrayAdapter myAdapter = new ArrayAdapter(getApplicationContext(), R.layout.writers_list, strAryWritersName);
                    lst.setAdapter(myAdapter);
                    lst.invalidate();
                    lst.setVisibility(View.VISIBLE);
                    LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                    llWriters.setVisibility(View.VISIBLE);
                    LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                    llAll.setVisibility(View.GONE);
                    ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                    prgV.setVisibility(View.GONE);
                }
            });
        }else{
            if (!isFileExist("gghwriters.dat")) {
                TextView lblError = (TextView) findViewById(R.id.lblError);
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the language list in the same way as LoadWriters, with gghlanguages.dat as its cache.
     * The id and name arrays share one order for the click handler.
     */
    private void LoadLanguages(){
        if (isFileExist("gghlanguages.dat")) {
            String jsonStr = ReadFile("gghlanguages.dat");

            try {
                JSONObject JObject = new JSONObject(jsonStr);
                JSONArray data = JObject.getJSONArray("data");

                strAryLanguagesID = new String[data.length()];
                strAryLanguagesName = new String[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    strAryLanguagesID[i] = data.getJSONObject(i).getString("id");
                    strAryLanguagesName[i] = data.getJSONObject(i).getString("title");
                }
            } catch (JSONException e) {

            }

            ListView lst;
            lst = (ListView) findViewById(R.id.lstLanguage);
            ArrayAdapter myAdapter = new ArrayAdapter(getApplicationContext(), R.layout.writers_list, strAryLanguagesName);
            lst.setAdapter(myAdapter);
            lst.invalidate();
            lst.setVisibility(View.VISIBLE);
            LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
            llLanguage.setVisibility(View.VISIBLE);
            ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
            prgV.setVisibility(View.GONE);
        }

        if (isInternetAvailable()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();
            client.setMaxRetriesAndTimeout(2, 1500);
            client.post(strSite + "/api/v1/goyesh/get", rParam,  new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        strAryLanguagesID = new String[data.length()];
                        strAryLanguagesName = new String[data.length()];

                        for(int i=0; i < data.length();i++){
                            strAryLanguagesID[i] = data.getJSONObject(i).getString("id");
                            strAryLanguagesName[i] = data.getJSONObject(i).getString("title");
                        }
                        // The cache is written under the same rule: every entry parsed, and the
                        // text contains "errors".
                        if (jsonStr.contains("errors")) {
                            SaveFile("gghlanguages.dat", jsonStr);
                        }
                    } catch (JSONException e) {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                        return;
                    }

                    ListView lst;
                    lst = (ListView) findViewById(R.id.lstLanguage);
                    ArrayAdapter myAdapter = new ArrayAdapter(getApplicationContext(), R.layout.writers_list, strAryLanguagesName);
                    lst.setAdapter(myAdapter);
                    lst.invalidate();
                    lst.setVisibility(View.VISIBLE);
                    LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                    llLanguage.setVisibility(View.VISIBLE);
                    ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                    prgV.setVisibility(View.GONE);
                }
            });
        }else{
            if (!isFileExist("gghlanguages.dat")) {
                TextView lblError = (TextView) findViewById(R.id.lblError);
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cached favourites from gghFav.dat are shown at once when the file exists, and the server
     * response then refreshes them.
     */
    private void LoadFavs(){
        if (isFileExist("gghFav.dat")) {
            String jsonStr = ReadFile("gghFav.dat");
            try {
                adapter = null;
                JSONObject JObject = new JSONObject(jsonStr);
                JSONArray data = JObject.getJSONArray("data");

                strArySongIDByFav = new String[data.length()];
                strArySongURLByFav = new String[data.length()];
                strArySongCoverURLByFav = new String[data.length()];
                strArySongNameByFav = new String[data.length()];
                strArySongWriterByFav = new String[data.length()];
                strArySongLanguageByFav = new String[data.length()];
                strArySongEditorByFav = new String[data.length()];
                strArySongDescByFav = new String[data.length()];
                isArySongFavByFav = new Boolean[data.length()];

                for (int i = 0; i < data.length(); i++) {
                    strArySongIDByFav[i] = data.getJSONObject(i).getString("id");
                    strArySongURLByFav[i] = data.getJSONObject(i).getString("song_file");
                    strArySongCoverURLByFav[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                    strArySongNameByFav[i] = data.getJSONObject(i).getString("title");
                    strArySongWriterByFav[i] = data.getJSONObject(i).getString("writer");
                    strArySongLanguageByFav[i] = data.getJSONObject(i).getString("goyesh");
                    strArySongEditorByFav[i] = data.getJSONObject(i).getString("editor");
                    strArySongDescByFav[i] = data.getJSONObject(i).getString("desc");
                    isArySongFavByFav[i] = false;
                }
                adapter = new playListCustomAdapter(getApplicationContext(),strArySongIDByFav,strArySongURLByFav,strArySongCoverURLByFav,strArySongNameByFav,strArySongWriterByFav,strArySongLanguageByFav,strArySongEditorByFav,strArySongDescByFav,isArySongFavByFav, tf,this);
                ListView lst;
                lst = (ListView) findViewById(R.id.lstFav);
                lst.setAdapter(adapter);
                lst.invalidate();

                LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.VISIBLE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        if(isInternetAvailable()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rParam = new RequestParams();

            client.setMaxRetriesAndTimeout(2, 1500);
            // Favourites take two requests. This one fetches every story id. The ids marked as
            // favourite on the device are then sent to get_by_id.
            client.post(strSite + "/api/v1/stories/get_ids", rParam, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                    // intPage is set here as well as in the menu handler, so Back leads to All
                    // once a favourites response has arrived.
                    intPage=4;
                    if (jsonStr.contains("errors")) {
                        SaveFile("gghids.dat", jsonStr);
                    }

                    String FavIDs = "";

                    try {
                        JSONObject JObject = new JSONObject(jsonStr);
                        JSONArray data = JObject.getJSONArray("data");

                        strAryAllID = new String[data.length()];

                        // collect the ids marked as favourite, comma separated
                        SharedPreferences settings = getSharedPreferences("favs", Context.MODE_PRIVATE);
                        // Favourite flags are kept in the "favs" SharedPreferences under "songFav"
                        // followed by the story id. Ids with no stored true value are skipped.
                        for (int i = 0; i < data.length(); i++) {
                            strAryAllID[i] = data.getJSONObject(i).getString("id");

                            if (settings.getBoolean("songFav" + strAryAllID[i], false)) {
                                FavIDs = FavIDs + strAryAllID[i];
                                FavIDs = FavIDs + ",";
                            }
                        }
                        // Removes the trailing comma. Example: ids 3, 7 and 9, with 3 and 9
                        // marked, build "3,9," and end as "3,9". With no favourites the string
                        // stays empty and is still sent below.
                        if (FavIDs != null && FavIDs.length() > 0 && FavIDs.charAt(FavIDs.length() - 1) == ',') {
                            FavIDs = FavIDs.substring(0, FavIDs.length() - 1);
                        }

                    } catch (JSONException e) {
                        TextView lblError = (TextView) findViewById(R.id.lblError);
                        lblError.setVisibility(View.VISIBLE);
                        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                        prgV.setVisibility(View.GONE);
                    }

                    // The second request starts from inside the first one's success callback, so
                    // it is sent only after the id list has been built. If the id response failed
                    // to parse, the ids collected up to that point are sent.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams rParam = new RequestParams();

                    client.setMaxRetriesAndTimeout(2, 1500);
                    rParam.add("id", FavIDs);
                    client.post(strSite + "/api/v1/stories/get_by_id", rParam, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            try {
                                TextView lblError = (TextView) findViewById(R.id.lblError);
                                lblError.setVisibility(View.VISIBLE);
                                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                                prgV.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                            intPage=4;
                            // The favourites list is cached to gghFav.dat, parsed and shown only
                            // when the response text contains "errors". Otherwise this callback
                            // only sets intPage.
                            if (jsonStr.contains("errors")) {
                                SaveFile("gghFav.dat", jsonStr);
                                adapter = null;
                                try {
                                    JSONObject JObject = new JSONObject(jsonStr);
                                    JSONArray data = JObject.getJSONArray("data");

                                    strArySongIDByFav = new String[data.length()];
                                    strArySongURLByFav = new String[data.length()];
                                    strArySongCoverURLByFav = new String[data.length()];
                                    strArySongNameByFav = new String[data.length()];
                                    strArySongWriterByFav = new String[data.length()];
                                    strArySongLanguageByFav = new String[data.length()];
                                    strArySongEditorByFav = new String[data.length()];
                                    strArySongDescByFav = new String[data.length()];
                                    isArySongFavByFav = new Boolean[data.length()];

                                    for (int i = 0; i < data.length(); i++) {
                                        strArySongIDByFav[i] = data.getJSONObject(i).getString("id");
                                        strArySongURLByFav[i] = data.getJSONObject(i).getString("song_file");
                                        strArySongCoverURLByFav[i] = data.getJSONObject(i).getString("thumb_file_thumb");
                                        strArySongNameByFav[i] = data.getJSONObject(i).getString("title");
                                        strArySongWriterByFav[i] = data.getJSONObject(i).getString("writer");
                                        strArySongLanguageByFav[i] = data.getJSONObject(i).getString("goyesh");
                                        strArySongEditorByFav[i] = data.getJSONObject(i).getString("editor");
                                        strArySongDescByFav[i] = data.getJSONObject(i).getString("desc");
                                        isArySongFavByFav[i] = false;
                                    }
                                    adapter = new playListCustomAdapter(getApplicationContext(), strArySongIDByFav, strArySongURLByFav, strArySongCoverURLByFav, strArySongNameByFav, strArySongWriterByFav, strArySongLanguageByFav, strArySongEditorByFav, strArySongDescByFav, isArySongFavByFav, tf, MainActivity.this);
                                    ListView lst;
                                    lst = (ListView) findViewById(R.id.lstFav);
                                    lst.setAdapter(adapter);
                                    lst.invalidate();

                                    LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
                                    LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
                                    LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
                                    LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
                                    LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
                                    LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
                                    LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
                                    llAll.setVisibility(View.GONE);
                                    llWriters.setVisibility(View.GONE);
                                    llLanguage.setVisibility(View.GONE);
                                    llFav.setVisibility(View.VISIBLE);
                                    llAbout.setVisibility(View.GONE);
                                    llStoriesByLanguage.setVisibility(View.GONE);
                                    llStoriesByWriter.setVisibility(View.GONE);
                                    ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                                    prgV.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    TextView lblError = (TextView) findViewById(R.id.lblError);
                                    lblError.setVisibility(View.VISIBLE);
                                    ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                                    prgV.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            });
        }else{
            if(!isFileExist("gghFav.dat")) {
                TextView lblError = (TextView) findViewById(R.id.lblError);
                lblError.setVisibility(View.VISIBLE);
                ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
                prgV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Writes into the app's private files directory, replacing any earlier file of that name.
     * Write errors are ignored, which leaves the previous file, or none.
     */
    private void SaveFile(String fileName,String strContent){
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(strContent);
            outputStreamWriter.close();
        } catch (IOException e) {
        }
    }

    private Boolean isFileExist(String fileName) {
        // getFilesDir() is the directory that openFileOutput and openFileInput use, so this checks
        // the same files SaveFile writes.
        File file = new File(getFilesDir() + "/" + fileName);
        if (file.exists()) return true;
        return false;
    }

    /**
     * Returns the file's text, or an empty string when the file cannot be opened or read. The
     * callers' JSON parsing then throws and is caught.
     */
    public String ReadFile(String fileName) {
        String ret = "";

        try {
            InputStream inputStream = openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops the line breaks, and the lines are joined with no separator. Raw
                // line breaks in JSON can only fall between tokens, so parsing is unaffected.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (IOException e) {

        }
        return ret;
    }

    /**
     * Returns a new array holding strary1's elements followed by strary2's. With commons-lang3, a
     * null on either side gives a copy of the other array.
     */
    private String[] AddTwoStringArray(String[] strary1,String[] strary2){
        return ArrayUtils.addAll(strary1, strary2);
    }

    /**
     * Same as AddTwoStringArray, for the favourite flags, so they stay aligned with the story
     * arrays.
     */
    private Boolean[] AddTwoBooleanArray(Boolean[] ary1,Boolean[] ary2){
        return ArrayUtils.addAll(ary1, ary2);
    }

    /**
     * An open drawer is closed first. Otherwise intPage decides: 1 leaves the activity, 2 to 5
     * return to All, -1 returns to the writers list and -2 to the language list.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
        LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
        LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
        LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
        LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
        LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
        TextView lblError = (TextView) findViewById(R.id.lblError);
        lblError.setVisibility(View.GONE);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Reset so that a return to All requests page 1 again and replaces the list instead of
            // appending to it.
            pagenum=0;
            if(intPage==1){
                super.onBackPressed();
            }else if(intPage==2){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ListView lstW;
                lstW = (ListView) findViewById(R.id.lstAll);
                intPage = 1;
                pagenum=0;
                CompletedTheList(lstW,"/api/v1/stories/get");
            }else if(intPage==3){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ListView lstW;
                lstW = (ListView) findViewById(R.id.lstAll);
                intPage = 1;
                CompletedTheList(lstW,"/api/v1/stories/get");
            }else if(intPage == 4){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ListView lstW;
                lstW = (ListView) findViewById(R.id.lstAll);
                intPage = 1;
                CompletedTheList(lstW,"/api/v1/stories/get");
            }else if(intPage == 5){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ListView lstW;
                lstW = (ListView) findViewById(R.id.lstAll);
                intPage = 1;
                CompletedTheList(lstW,"/api/v1/stories/get");
            }else if(intPage == -1){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                // Set before LoadWriters, so a second Back from the writers list goes to All.
                intPage = 2;
                LoadWriters();
            }else if(intPage == -2){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                // Set before LoadLanguages, so a second Back from the language list goes to All.
                intPage = 3;
                LoadLanguages();
            }
        }
    }

    /**
     * All, writers and languages reload only when they are not already shown. Favourites reload
     * every time. About needs no request.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        ProgressView prgV = (ProgressView) findViewById(R.id.prgV);
        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
        LinearLayout llWriters = (LinearLayout) findViewById(R.id.llWriters);
        LinearLayout llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
        LinearLayout llFav = (LinearLayout) findViewById(R.id.llFav);
        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
        LinearLayout llStoriesByLanguage = (LinearLayout) findViewById(R.id.llStoriesByLanguage);
        LinearLayout llStoriesByWriter = (LinearLayout) findViewById(R.id.llStoriesByWriter);
        TextView lblError = (TextView) findViewById(R.id.lblError);
        lblError.setVisibility(View.GONE);

        if (id == R.id.all) {
            if(intPage!=1){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                ListView lstW;
                lstW = (ListView) findViewById(R.id.lstAll);
                intPage = 1;
                // With pagenum at 0, the next request is for page 1, so the All list is rebuilt
                // from the start.
                pagenum=0;
                CompletedTheList(lstW,"/api/v1/stories/get");
            }
        } else if (id == R.id.writers) {
            if(intPage!=2){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                intPage = 2;
                LoadWriters();
            }
        } else if (id == R.id.language) {
            if(intPage!=3){
                prgV.setVisibility(View.VISIBLE);
                llAll.setVisibility(View.GONE);
                llWriters.setVisibility(View.GONE);
                llLanguage.setVisibility(View.GONE);
                llFav.setVisibility(View.GONE);
                llAbout.setVisibility(View.GONE);
                llStoriesByLanguage.setVisibility(View.GONE);
                llStoriesByWriter.setVisibility(View.GONE);
                intPage = 3;
                LoadLanguages();
            }
        } else if (id == R.id.fav) {
            prgV.setVisibility(View.VISIBLE);
            llAll.setVisibility(View.GONE);
            llWriters.setVisibility(View.GONE);
            llLanguage.setVisibility(View.GONE);
            llFav.setVisibility(View.GONE);
            llAbout.setVisibility(View.GONE);
            llStoriesByLanguage.setVisibility(View.GONE);
            llStoriesByWriter.setVisibility(View.GONE);
            intPage = 4;
            LoadFavs();
        } else if (id == R.id.nav_share) {
            // Plain-text share, offered through a chooser so the user picks the app that receives
            // it.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "گیله قصه را از اینجا دریافت کنید:\nhttp://stories.example";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "گیله قصه");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "اشتراک"));
        } else if (id == R.id.nav_telegram) {
            try {
                // Opens the channel through the tg: scheme. When no app handles that scheme,
                // startActivity throws and the toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=storieschannel")));
            } catch (Exception e) {
                Toast.makeText(this, "ابتدا اپلیکیشن تلگرام را نصب کنید.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_about) {
            // About shows only local content, so the progress view is hidden here directly.
            prgV.setVisibility(View.GONE);
            llAll.setVisibility(View.GONE);
            llWriters.setVisibility(View.GONE);
            llLanguage.setVisibility(View.GONE);
            llFav.setVisibility(View.GONE);
            llAbout.setVisibility(View.VISIBLE);
            llStoriesByLanguage.setVisibility(View.GONE);
            llStoriesByWriter.setVisibility(View.GONE);
            intPage = 5;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed after every selection, including share and the channel link.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public boolean isInternetAvailable(){
        return true;
    }
}
