/*
 * Shows a searchable, pull-to-refresh list of episodes loaded as JSON from feedUrl, and offers
 * flexible in-app updates. onCreate starts an EpisodeLoadTask. Its background step fetches the
 * feed, and its main-thread step parses the result into episodes and filteredEpisodes, then
 * notifies whichever adapter linearLayout says is attached. Both adapters are built over the same
 * filteredEpisodes instance, so search filters rebuild that list in place from episodes, and a
 * tapped row opens MainActivity with that episode's url. The update manager is checked in onCreate
 * and again in onResume, and its install listener is registered in onCreate and removed on destroy
 * or once the update is installed.
 */
package fox.blue.starmagic;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.feed.data.model.Episode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity extends AppCompatActivity {

     /**
      * The view holders read this to turn a clicked row view into an adapter position.
      */
     public RecyclerView recyclerView;
     /**
      * Full result of the last load and the source every search filter reads from; onPostExecute
      * clears it before each parse.
      */
     public ArrayList<Episode> episodes = new ArrayList<>();
     /**
      * The list both adapters display, passed by reference, so filters and loads must clear and
      * refill this instance rather than replace it, or the adapters would keep showing the old
      * list.
      */
     public ArrayList<Episode> filteredEpisodes = new ArrayList<>();
     public ItemListAdapter adapter;
     /**
      * Stays null until the first layout toggle; onPostExecute only touches it when linearLayout
      * is false, which is set only after it is created.
      */
     public ListItemAdapter compactAdapter;
     public Toolbar toolbar;
     public SwipeRefreshLayout swipeRefresh;
     public FloatingActionButton fab;
     /**
      * True while the ItemListAdapter is attached, false while the compact ListItemAdapter is; it
      * decides which adapter a finished load notifies.
      */
     public boolean linearLayout = true;
     /**
      * Holds the latest dialog so its click handlers can dismiss it; showShareSheet replaces it on
      * each call.
      */
     public BottomSheetDialog bottomSheet;
     public AppUpdateManager updateManager;
     /**
      * Sent with startUpdateFlowForResult and matched again in onActivityResult to recognise the
      * update flow's result.
      */
     public int updateRequestCode = 100;
     public String selectedUrl;
     /**
      * The feed endpoint that EpisodeLoadTask reads. Set it before onCreate to load from elsewhere.
      */
     public String feedUrl = "https://feed.service.example/program/5d3bcb0c96be21135df7e8ea/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);

        fab = findViewById(R.id.fab);
        swipeRefresh = findViewById(R.id.swiperefresh);

        // The task's onPostExecute is posted to the main thread, which is busy in onCreate, so the
        // adapter set below already exists when the result is applied.
        new EpisodeLoadTask().execute();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list is still empty here; rows appear when the load notifies this adapter.
        adapter = new ItemListAdapter(filteredEpisodes);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Negative dy means content moved down (user scrolled up), which shows the button;
                // positive dy hides it. The isShown checks avoid restarting an animation that is
                // already in the wanted state.
                if (dy < 0 && !fab.isShown())
                    fab.show();
                else if (dy > 0 && fab.isShown())
                    fab.hide();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        fab.setOnClickListener(view -> showShareSheet());

        // Each pull starts a fresh task, and that task's onPostExecute turns the spinner off.
        swipeRefresh.setOnRefreshListener(() -> new EpisodeLoadTask().execute());

        updateManager = AppUpdateManagerFactory.create(this);
        // Kept in a field because each evaluation of a method reference makes a new object, and
        // unregisterListener needs the same instance that was registered.
        installListener = this::onInstallStateUpdated;
        updateManager.registerListener(installListener);
        // One-time check at start that may launch the flexible update flow or show the install
        // prompt.
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateAvailable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each return to the screen, only re-offers installing an update that finished
        // downloading, without starting a new flow.
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so a destroyed activity stops listening here.
        updateManager.unregisterListener(installListener);
    }

    /**
     * Compact row adapter inflating list_item, attached when the layout is toggled away from the
     * default.
     */
    public class ListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        public ListItemFilter filter;
        public List<Episode> episodes;

        public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
             public final TextView titleView;
             public ImageView thumbnailView;

            public ListItemViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.category);
                thumbnailView = view.findViewById(R.id.thumbnail);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Works because this adapter's list is filteredEpisodes itself, so adapter
                // positions index the same list the click reads.
                int itemposition = recyclerView.getChildAdapterPosition(view);
                selectedUrl = filteredEpisodes.get(itemposition).url;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The episode url travels under the "url" key.
                intent.putExtra("url", selectedUrl);
                startActivity(intent);
            }

            @Override
            @NonNull
            public String toString() {
                return super.toString() + " '" + titleView.getText() + "'";
            }
        }

        /**
         * Keeps the given list by reference, not a copy, so later changes to it show after a
         * notify.
         */
        public ListItemAdapter(List<Episode> items) {
            episodes = items;
            filter = new ListItemFilter(this);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ListItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ((ListItemViewHolder) holder).titleView.setText(episodes.get(position).name.toUpperCase());
            // The episode's url value is used as the video id inside the thumbnail address, and
            // the title is shown upper-cased.
            Glide.with(getApplicationContext())
                    .load("http://img.youtube.com/vi/" + episodes.get(position).url + "/mqdefault.jpg")
                    .into(((ListItemViewHolder) holder).thumbnailView);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Search filter for the compact adapter; it refills the activity's shared filtered list
         * instead of building its own.
         */
        public class ListItemFilter extends Filter {

            public ListItemAdapter adapter;

            public ListItemFilter(ListItemAdapter adapter) {
                this.adapter = adapter;
            }

            // Rebuilds the shared filtered list from all episodes by episode number prefix
            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Clearing first means the shared list holds only this query's matches; the
                // adapter shows the same instance.
                filteredEpisodes.clear();
                final Filter.FilterResults results = new Filter.FilterResults();

                // An empty query restores every loaded episode.
                if (charSequence.length() == 0) {
                    filteredEpisodes.addAll(FeedActivity.this.episodes);
                }
                else {
                    // The query is lower-cased and trimmed, then matched as a prefix of the
                    // lower-cased episode number: " 1 " becomes "1" and keeps "1", "12" and "103"
                    // but not "21".
                    final String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (final Episode episode : FeedActivity.this.episodes) {
                        if (episode.episodeNumber.toLowerCase().startsWith(filterPattern)) {
                            filteredEpisodes.add(episode);
                        }
                    }
                }
                // The results point at the shared list; publishResults ignores them and only
                // notifies, since the list was already changed in place.
                results.values = filteredEpisodes;
                results.count = filteredEpisodes.size();
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint,
                                          final Filter.FilterResults results) {
                // The stored adapter is the one that built this filter, so both notifications
                // redraw it from the refilled list.
                this.adapter.notifyDataSetChanged();
                ListItemAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Default row adapter inflating item_list, attached in onCreate and whenever the layout is
     * toggled back.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        public ItemListFilter filter;
        public List<Episode> episodes;

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
             public final TextView titleView;
             public ImageView thumbnailView;

            public ItemViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.category);
                thumbnailView = view.findViewById(R.id.thumbnail);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Positions map onto filteredEpisodes because that list is exactly what this
                // adapter shows.
                int itemposition = recyclerView.getChildAdapterPosition(view);
                selectedUrl = filteredEpisodes.get(itemposition).url;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("url", selectedUrl);
                startActivity(intent);
            }

            @Override
            @NonNull
            public String toString() {
                return super.toString() + " '" + titleView.getText() + "'";
            }
        }

        public ItemListAdapter(List<Episode> items) {
            episodes = items;
            filter = new ItemListFilter(this);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ((ItemViewHolder) holder).titleView.setText(episodes.get(position).name.toUpperCase());
            // Same thumbnail rule as the compact rows: the episode's url value is the video id in
            // the image address.
            Glide.with(getApplicationContext())
                    .load("http://img.youtube.com/vi/" + episodes.get(position).url + "/mqdefault.jpg")
                    .into(((ItemViewHolder) holder).thumbnailView);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Same prefix filter as the compact adapter's, refilling the shared filtered list for this
         * adapter.
         */
        public class ItemListFilter extends Filter {

            public ItemListAdapter adapter;

            public ItemListFilter(ItemListAdapter adapter) {
                this.adapter = adapter;
            }

            // Rebuilds the shared filtered list from all episodes by episode number prefix
            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                filteredEpisodes.clear();
                final Filter.FilterResults results = new Filter.FilterResults();

                // An empty query puts the whole loaded list back.
                if (charSequence.length() == 0) {
                    filteredEpisodes.addAll(FeedActivity.this.episodes);
                }
                else {
                    // Prefix match on the lower-cased episode number after trimming; "2" keeps "2"
                    // and "20", not "12".
                    final String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (final Episode episode : FeedActivity.this.episodes) {
                        if (episode.episodeNumber.toLowerCase().startsWith(filterPattern)) {
                            filteredEpisodes.add(episode);
                        }
                    }
                }
                results.values = filteredEpisodes;
                results.count = filteredEpisodes.size();
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint,
                                          final Filter.FilterResults results) {
                 // The stored adapter and the enclosing one are the same object, since the
                 // constructor receives this.
                 this.adapter.notifyDataSetChanged();
                 ItemListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * The inner class keeps a reference to the activity, which the lint suppression accepts; it
     * reads feedUrl and the lists through it.
     */
    @SuppressLint("StaticFieldLeak")
    public class EpisodeLoadTask extends AsyncTask<String,Void,String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {

            // Returned on failure so that onPostExecute sees a false status
            String result = "{status:false}";


            // A new client is made for each load.
            OkHttpClient client = new OkHttpClient();
            Request.Builder request = new Request.Builder()
                    .url(feedUrl);
            ResponseBody response;
            try {
                // A blocking call, allowed here because doInBackground runs off the main thread; a
                // network failure returns the false-status fallback at once.
                response = client.newCall(request.build()).execute().body();
            } catch (IOException e) {
                Log.e("ApiCall","" + e.getLocalizedMessage());
                return result;
            }
            try {
                // string() reads the whole body into memory.
                result = response.string();
            } catch (IOException e) {
                Log.e("ApiCall", "" + e.getLocalizedMessage());
                result = "{status:false}";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            try {
                // Both lists are emptied before parsing, so a bad or false-status response leaves
                // an empty screen rather than stale rows.
                episodes.clear();
                filteredEpisodes.clear();
                // Expected shape: an object with a boolean status and, when true, data.episodes as
                // an array of objects each holding episodeNumber, url and name strings; a missing
                // key throws and is caught below.
                JSONObject jObject = new JSONObject(result);
                boolean resStatus = jObject.getBoolean("status");

                if(resStatus) {
                    JSONObject dataObject = jObject.getJSONObject("data");
                    JSONArray jArray = dataObject.getJSONArray("episodes");

                    // Each episode goes into both lists, so after a reload the list shows every
                    // episode whatever the search box holds.
                    for (int i=0; i < jArray.length(); i++)
                    {
                        JSONObject oneObject = jArray.getJSONObject(i);
                        String episodeNumber = oneObject.getString("episodeNumber");
                        String url = oneObject.getString("url");
                        String name = oneObject.getString("name");

                        Episode episode = new Episode();
                        episode.episodeNumber = episodeNumber;
                        episode.name = name;
                        episode.url = url;
                        filteredEpisodes.add(episode);
                        episodes.add(episode);
                    }
                }
            } catch (JSONException e) {
                // Episodes parsed before the error stay in both lists.
                e.printStackTrace();
            }

            // Notify whichever adapter is currently attached, and stop the refresh indicator, also
            // when the list is empty, so that a failed refresh clears the rows that were shown.
            if (linearLayout) {
                // Only the attached adapter is notified; the other is rebuilt from the shared list
                // when the layout is toggled.
                adapter.notifyDataSetChanged();
            } else {
                compactAdapter.notifyDataSetChanged();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Opens this app's store page through the market scheme; if no app handles it, nothing
     * happens.
     */
    public final void openPlayStore(){
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Builds a new bottom sheet on each call; both the share row and the share image call
     * shareApp, and both the rate row and the rate image open the store.
     */
    public void showShareSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottomselection, null);

        view.findViewById(R.id.share).setOnClickListener(v -> {
            // Runs only on a click, after bottomSheet has been assigned below, so it dismisses
            // this dialog.
            bottomSheet.dismiss();
            shareApp();
        });

        view.findViewById(R.id.rate).setOnClickListener(v -> {
            bottomSheet.dismiss();
            openPlayStore();
        });

        ImageView shareImage = view.findViewById(R.id.sharezone);
        Glide.with(getApplicationContext()).load(R.drawable.share).into(shareImage);
        view.findViewById(R.id.sharezone).setOnClickListener(v -> {
            bottomSheet.dismiss();
            shareApp();
        });

        ImageView rateImage = view.findViewById(R.id.ratezone);
        Glide.with(getApplicationContext()).load(R.drawable.like).into(rateImage);
        view.findViewById(R.id.ratezone).setOnClickListener(v -> {
            bottomSheet.dismiss();
            openPlayStore();
        });

        // Assigned after the handlers are set, which is fine because they read the field only when
        // clicked.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Sends a plain-text message with this app's store link through a chooser; any failure is
     * ignored.
     */
    public final void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Top Singer");
            String shareMessage = "\nMusic unlimited\n\n";
            // The link is built from the running package name, so it points at whichever build is
            // installed.
            String storeLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareMessage = shareMessage + storeLink;
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Choose One"));
        } catch (Exception ignored) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update flow uses this request code; any result other than OK is logged.
        if(requestCode == updateRequestCode) {
            if(resultCode != RESULT_OK) {
                Log.e("FeedActivity","onActivityResult: app download failed");
            }
        }
    }

    /**
     * Inflates the menu and wires the search box to filter whichever adapter is attached.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Uses the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each text change filters the adapter currently set on the list; the cast holds
            // because both adapters implement Filterable, and both filters refill the same shared
            // list.
            @Override
            public boolean onQueryTextChange(String newText) {
                ((Filterable) recyclerView.getAdapter()).getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search consumes its click; exit behaves like Back; the layout item swaps adapters.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }

        if(id == R.id.action_exit) {
            onBackPressed();
        }

        if(id == R.id.action_layout) {
            if(linearLayout) {
                // A new adapter over the same filtered list keeps the current search results
                // visible after the swap.
                compactAdapter = new ListItemAdapter(filteredEpisodes);
                recyclerView.setAdapter(compactAdapter);
                // Flipped together with the adapter so the next load notifies the one that is
                // attached.
                linearLayout = false;
            }else {
                adapter = new ItemListAdapter(filteredEpisodes);
                recyclerView.setAdapter(adapter);
                linearLayout = true;
            }
        }

        // Exit and layout clicks also fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts the flexible flow when an update is available and that type is allowed; if one is
     * already downloaded it offers the install instead, and anything else is logged.
     */
    public void onUpdateAvailable(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallSnackbar();
        }else{
            Log.e("FeedActivity","checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * Shows an indefinite snackbar whose Install action asks the update manager to complete the
     * downloaded update.
     */
    public final void showInstallSnackbar() {

        final Snackbar snackbar = Snackbar.make(
                findViewById(R.id.coordinatorLayout_main), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", v -> {
            if (updateManager != null) {
                updateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Resume-time check: only a downloaded, uninstalled update triggers the install prompt.
     */
    public void onUpdateStatus(AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallSnackbar();
        }
    }

    /**
     * Registered in onCreate; removed in onDestroy or after the update reports installed.
     */
    public InstallStateUpdatedListener installListener;

    /**
     * A finished download shows the install prompt, and an installed update stops listening; other
     * states are only logged with their status value.
     */
    public void onInstallStateUpdated(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallSnackbar();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (updateManager != null) {
                updateManager.unregisterListener(installListener);
            }

        } else {
            Log.i("FeedActivity","InstallStateUpdatedListener: state: " + state.installStatus());
        }
    }
}
