/*
 * Live search over on-device music. Each text change calls MusicController's song and album
 * searches directly and builds one list: a type 2 header followed by songs, then a type 1 header
 * followed by albums, each section included only if it has matches. SearchResultsAdapter shows
 * that list in a three-column grid, where spanSize gives headers and songs a full row. Tapping an
 * album (type 4) opens Album_Details with its details, and tapping a song (type 3) plays that one
 * track.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.adapters.SearchResultsAdapter;
import music.musicplayer.audioplayer.lite.models.SearchResultItem;
import music.musicplayer.audioplayer.lite.utils.MusicController;

public class SearchActivity extends AppCompatActivity
        implements TextWatcher, SearchResultsAdapter.OnResultClickListener {
    EditText searchBox;
    ImageView clearButton;
    Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String lastQuery;
    boolean darkTheme = false;
    LoaderManager loaderManager;
    StringBuilder selection;
    String selectionString;
    protected SearchResultsAdapter resultsAdapter;
    private RecyclerView resultsList;
    /**
     * The grid has 3 columns, so a span of 3 fills a row. Every other view type, such as albums,
     * gets 1, so three sit side by side.
     */
    private int spanSize(int i) {

        int viewType = resultsAdapter.getItemViewType(i);
        // headers and song rows take the full row, other items one column
        if (viewType == 1
                || viewType == 2
                || viewType == 3) {
            return 3;
        } else {
            return 1;
        }
    }

    private void applyTheme() {
        setTheme(R.style.AppTheme_Dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));
        }
    }

    @Override
    public void onItemClick(int itemType, long id, int pos) {
        // pos indexes the adapter's result list, header items included, so it matches the tapped
        // position. The album screen gets "id", "album", "artist" and "art" extras.
        if (itemType == 4) {
            SearchResultItem item = resultsAdapter.getResults().get(pos);
            final Intent i = new Intent(this, Album_Details.class);
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            bundle.putString("album", item.getAlbum());
            bundle.putString("artist", item.getArtist());
            bundle.putString("art", item.getArt());
            i.putExtras(bundle);
            startActivity(i);
        } else if (itemType == 3) {
            // The song plays as a one-item list starting at index 0.
            MusicController.playAll(new long[]{id}, 0, false);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate. A missing "theme" key defaults to dark.
        darkTheme = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("theme", true);
        if (darkTheme)
            applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar_main);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_arrow_back);

        selection = new StringBuilder();
        selection.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        selection.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");

        // The selection limits matches to music with non-empty titles.
        selectionString = selection.toString();

        //Setup SearchBox
        searchBox = (EditText) findViewById(R.id.search_view);
        // Focusing the box and requesting a visible soft input state opens the keyboard as soon as
        // the screen appears.
        searchBox.requestFocus();
        clearButton = (ImageView) findViewById(R.id.search_clear);
        searchBox.addTextChangedListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        //Setup List
        resultsList = (RecyclerView) findViewById(R.id.view4);
        resultsAdapter = new SearchResultsAdapter(this, this, getSupportFragmentManager());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Each position's span is looked up from its current view type through spanSize.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize(position);
            }
        });
        resultsList.setLayoutManager(gridLayoutManager);

        resultsList.setAdapter(resultsAdapter);

        //Setup Listeners
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which clears the results.
                searchBox.setText("");
            }
        });

        // Holds the last query text handled by onTextChanged, seeded with a placeholder before any
        // input.
        lastQuery = "------";
        loaderManager = getLoaderManager();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (lastQuery != s.toString()) {
            lastQuery = s.toString();

            // Empty text sets the results to null, which clears the list.
            if (TextUtils.isEmpty(s)) {
                resultsAdapter.setResults(null);
                resultsAdapter.notifyDataSetChanged();
            } else {
                ArrayList<SearchResultItem> results = new ArrayList<>();

                // Songs come first, then albums. For example, two songs and one album give header
                // 2, song, song, header 1, album, with spans 3, 3, 3, 3 and 1.
                ArrayList<SearchResultItem> matches = MusicController.searchSongs(this, lastQuery);

                if (matches.size() > 0) {
                    results.add(new SearchResultItem(2));
                    results.addAll(matches);
                }

                matches = MusicController.searchAlbums(this, lastQuery);
                if (matches.size() > 0) {
                    results.add(new SearchResultItem(1));
                    results.addAll(matches);
                }

                // When neither search matches, the results are set to null, the same as for empty
                // text.
                if (results.size() > 0) {
                    resultsAdapter.setResults(results);
                } else {
                    resultsAdapter.setResults(null);
                }
                resultsAdapter.notifyDataSetChanged();
            }

        }
    }
}
