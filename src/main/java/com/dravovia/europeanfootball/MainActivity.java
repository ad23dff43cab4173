/*
 * Hosts the app's single screen: a toolbar with a country drawer, one content fragment in
 * main_frame, a banner ad and a progress bar. Menu actions swap the fragment and record its id and
 * data file name in currentFragmentId and fileStr. Choosing a country in the drawer sets codePais,
 * has the current fragment reread its stored file, and then downloads that fragment's file for the
 * new country. DownloadTask does each download and, on success, asks the current fragment to
 * reread its file. A static rating prompt counts fresh starts in its own preferences and offers a
 * dialog once enough starts and days have passed.
 */
package com.dravovia.europeanfootball;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
	
	private DrawerLayout drawerLayout;
    private ListView mDrawerList;
	
    private CustomMenuAdapter mAdapter;
    private Integer[] imgid;
    private String[] mPaisesCodes;
    private String[] mPaisesTitles;
	
	ProgressBar progress;
	
	/**
	 * Index in pcodes_array of the saved preferred country code; set by createSlidingMenu and
	 * changed by paisFavorito.
	 */
	public int defaultCodePaisPos;
	ActionBarDrawerToggle actionBarDrawerToggle;
	
	String titleSelected;
	/**
	 * codePais is the path segment that atualizaJSON puts between the base URL and the file name,
	 * so it decides which country's data each download fetches.
	 */
	public String codePais,defaultCodePais;
	public int paisPos;
	
	/**
	 * 0 dashboard, 1 standing, 2 matches, 3 predictor, 4 live, 5 artilharia; this picks which
	 * fragment retornaDownloadStatus rereads and which files updateFilePais fetches.
	 */
	int currentFragmentId;
	FragmentManager fm = getSupportFragmentManager();
	
	// Atualizacao de conteudo
	String fileStr;

    Toolbar toolbar;
	
	// Ads
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // The preferred country must be read before createSlidingMenu, which looks its code up in
        // pcodes_array; the stored code has to be one of those codes, because an absent one gives
        // index -1.
        SharedPreferences settings = getSharedPreferences("PrefsPred", MODE_PRIVATE);
        defaultCodePais = settings.getString("prefPais", "en");
        createSlidingMenu();

        progress = (ProgressBar) findViewById(R.id.progress);

        createAds();

        // The first screen and the rating check belong to a fresh start; after recreation the
        // restored fragment stays and the country and screen it showed are read back.
        if (savedInstanceState == null) {
            // Vai para o primeiro frame do programa
            Dashboard dashFragment = new Dashboard();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_frame, dashFragment, "dashboard");
            ft.commit();
            currentFragmentId = 0;
            fileStr = "dashboard.json";

            // Abre o Dialogo de Rating
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Do something after 5s = 5000ms, unless the activity has gone meanwhile
                    if (!isFinishing() && !isDestroyed()) { rateAppFunc(MainActivity.this); }
                }
            }, 5000);
        } else {
            // createSlidingMenu has already shown the default country, so the saved position
            // replaces its title and logo here.
            codePais = savedInstanceState.getString("codePais");
            paisPos = savedInstanceState.getInt("paisPos");
            currentFragmentId = savedInstanceState.getInt("currentFragmentId");
            fileStr = savedInstanceState.getString("fileStr");
            toolbar.setTitle(mPaisesTitles[paisPos]);
            toolbar.setLogo(imgid[paisPos]);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These four values are the ones onCreate reads back; the fragment itself is brought back
		// by the fragment manager.
		outState.putString("codePais", codePais);
		outState.putInt("paisPos", paisPos);
		outState.putInt("currentFragmentId", currentFragmentId);
		outState.putString("fileStr", fileStr);
	}
	
	@Override
	public void onPause() {
		// The banner is paused, resumed and destroyed along with the activity; adView is created
		// in onCreate, so it exists before any of these run.
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		adView.resume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_update, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		// Each screen action replaces main_frame with a new fragment under the tag that
		// retornaDownloadStatus later looks up, and sets currentFragmentId and fileStr to match;
		// the predictor records live.json as its file. The update action downloads whatever
		// fileStr names for the current country.
		switch (item.getItemId()) {
		case R.id.action_standing:
			Standing standing = new Standing();
			FragmentTransaction fts = fm.beginTransaction();
			fts.replace(R.id.main_frame, standing, "standing");
			currentFragmentId = 1;
			fileStr = "classifica.json";
			fts.commit();
			returnValue = true;
			break;
		case R.id.action_matches:
			Matches matches = new Matches();
			FragmentTransaction ftm = fm.beginTransaction();
			ftm.replace(R.id.main_frame, matches, "matches");
			currentFragmentId = 2;
			fileStr = "jogos.json";
			ftm.commit();
			returnValue = true;
			break;
		case R.id.action_live:
			Live live = new Live();
			FragmentTransaction ftl = fm.beginTransaction();
			ftl.replace(R.id.main_frame, live, "live");
			currentFragmentId = 4;
			fileStr = "live.json";
			ftl.commit();
			returnValue = true;
			break;
		case R.id.action_artilharia:
            Artilharia artilharia = new Artilharia();
            FragmentTransaction fta = fm.beginTransaction();
            fta.replace(R.id.main_frame, artilharia, "artilharia");
            currentFragmentId = 5;
            fileStr = "artilharia.json";
            fta.commit();
            returnValue = true;
            break;
		case R.id.action_update:
			// runOnUiThread keeps AsyncTask.execute on the main thread; this handler already runs
			// there, so the runnable runs at once.
			runOnUiThread(new Runnable() {
				public void run() {
					if (isOnline()) { atualizaJSON(fileStr); }
				}
			});
			returnValue = true;
			break;
		case R.id.action_dashboard:
            Dashboard dashFragment = new Dashboard();
            FragmentTransaction ftd = fm.beginTransaction();
            ftd.replace(R.id.main_frame, dashFragment, "dashboard");
            currentFragmentId = 0;
            fileStr = "dashboard.json";
            ftd.commit();
            returnValue = true;
            break;
		case R.id.action_predictor:
            MatchesPredictor predictor = new MatchesPredictor();
            FragmentTransaction ftp = fm.beginTransaction();
            ftp.replace(R.id.main_frame, predictor, "predictor");
            currentFragmentId = 3;
            fileStr = "live.json";
            ftp.commit();
            returnValue = true;
            break;
		default:
			returnValue = super.onOptionsItemSelected(item);	
		}
		return returnValue;
	}
	
	// Secao do Banner
	private void createAds() {
	    // The banner is built in code and placed first in linear_ads; its request carries
	    // targeting keywords and a gender hint.
	    adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
	    adView.setAdSize(AdSize.SMART_BANNER);
	    LinearLayout layout = (LinearLayout)findViewById(R.id.linear_ads);
	    layout.addView(adView, 0);

	    AdRequest adRequest = new AdRequest.Builder()
	    		.setGender(AdRequest.GENDER_MALE)
	    		.addKeyword("football")
	    		.addKeyword("soccer")
	    		.addKeyword("goals")
	    		.addKeyword("sports")
	    		.addKeyword("live")
	    		.addKeyword("bet")
	    		.addKeyword("scores")
	    		.build();
	    adView.loadAd(adRequest);
	}
	
	public void createSlidingMenu() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawerLayout = (DrawerLayout)findViewById(R.id.navigation_drawer);
        // A transparent scrim leaves the content undimmed while the drawer is open, so only the
        // shadow marks the drawer's edge.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
		drawerLayout.setDrawerShadow(R.drawable.drop_shadow, Gravity.LEFT);

        setSupportActionBar(toolbar);

		mPaisesTitles = getResources().getStringArray(R.array.paises_array);
		mPaisesCodes = getResources().getStringArray(R.array.pcodes_array);
		
		Log.d("Custom","Default antes");
		// indexOf gives the position of the preferred code, which becomes the starting country and
		// the value that getDefaultCodePaisPos returns.
		defaultCodePaisPos = Arrays.asList(mPaisesCodes).indexOf(defaultCodePais);
		Log.d("Custom","Default despois: " + defaultCodePaisPos);
		
		// inicializaFlag runs before imgid is filled, so it finds the logo by drawable name rather
		// than through imgid.
		inicializaFlag();
		
		// Create a DrawerToggle
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.app_name, R.string.app_name);
        actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // imgid must list flags in the same order as paises_array and pcodes_array, because
        // selectItem and the restore path index all three with one position.
        imgid = new Integer[] {
                R.drawable.en,
                R.drawable.fr,
                R.drawable.de,
                R.drawable.it,
                R.drawable.pt,
                R.drawable.ru,
                R.drawable.es
        };
        mAdapter = new CustomMenuAdapter(MainActivity.this, mPaisesTitles, imgid);
        mDrawerList.setAdapter(mAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

    public int getDefaultCodePaisPos() {
        return defaultCodePaisPos;
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Running this after onCreate and any state restore makes the toolbar's drawer icon match
        // whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }
	
	public void inicializaFlag() {
		// The current country becomes the preferred one; the logo is found as a drawable named
		// after the code, so each code in pcodes_array needs a drawable of that name.
		titleSelected = mPaisesTitles[defaultCodePaisPos];
		codePais = defaultCodePais;
		paisPos = defaultCodePaisPos;
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(titleSelected);
        int resId = (getResources().getIdentifier(codePais, "drawable", getPackageName()));
        toolbar.setLogo(resId);
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }
	
	/**
	 * codePais is set first so that both the reread and the downloads use the new country; the
	 * current fragment rereads its stored file at once, and updateFilePais then starts downloads
	 * whose success makes it reread again.
	 */
	private void selectItem(int position) {

		codePais = mPaisesCodes[position];
		toolbar.setTitle(mPaisesTitles[position]);
        toolbar.setLogo(imgid[position]);

		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);

        drawerLayout.closeDrawer(mDrawerList);
		paisPos = position;

		retornaDownloadStatus();
		updateFilePais();
	}

	public void paisFavorito(View view) {
		// The clicked view's tag must hold the Integer drawer position; the code at that position
		// is saved as the default, selected as a drawer tap would be, and only then becomes
		// defaultCodePaisPos.
		int position = (Integer) view.getTag();
		SharedPreferences prefs = this.getSharedPreferences("PrefsPred", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("prefPais", mPaisesCodes[position]);
		edit.commit();
		selectItem(position);
		defaultCodePaisPos = position;
	}
	
	public void updateFilePais() {
		// Atualiza o arquivo
		switch (currentFragmentId) {
        case 0:
            updateFile("dashboard.json");
            break;
		case 1:
			updateFile("classifica.json");
			break;
		case 2:
			updateFile("jogos.json");
			break;
        case 3:
            updateFile("live.json");
            updateFile("dashboard.json");
            break;
		case 4:
			updateFile("live.json");
			break;
		case 5:
            updateFile("artilharia.json");
            break;
		}
	}
	
	public void updateFile(final String fileStr) {
		// Each call starts its own DownloadTask, so case 3 above runs two downloads side by side;
		// runOnUiThread also lets callers such as Matches.onActivityCreated ask from anywhere.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isOnline()) { atualizaJSON(fileStr); }
			}
		});
	}
	
	public void retornaDownloadStatus() {
		// The shown fragment is looked up by the tag it was added with, so currentFragmentId must
		// refer to the fragment currently added under that tag.
		switch (currentFragmentId) {
        case 0:
            Dashboard dash = (Dashboard) fm.findFragmentByTag("dashboard");
            dash.readFile();
            break;
		case 1:
			Standing standing = (Standing) fm.findFragmentByTag("standing");
			standing.readFile();
			break;
		case 2:
			Matches matches = (Matches) fm.findFragmentByTag("matches");
			matches.readFile();
			break;
        case 3:
            MatchesPredictor predictor = (MatchesPredictor) fm.findFragmentByTag("predictor");
            predictor.readFile();
            break;
		case 4:
			Live live = (Live) fm.findFragmentByTag("live");
			live.readFile();
			break;
		case 5:
            Artilharia artilharia = (Artilharia) fm.findFragmentByTag("artilharia");
            artilharia.readFile();
            break;
		}
	}
	
	/**
	 * Forwards to the fragment tagged "matches", which reads the match index from v's tag.
	 */
	public void adicionaEvento(View v) {
		Matches matches = (Matches) fm.findFragmentByTag("matches");
		matches.adicionaEvento(v);
	}
	
	/**
	 * Always reports true, so every update request starts a download.
	 */
	public boolean isOnline() {
		return true;
	}
	
	private void atualizaJSON(String fileStr) {
		// The URL is the base, the country code, "/" and the file name, e.g. base +
		// "pt/jogos.json"; doInBackground relies on that shape to name the local file.
		DownloadTask downloadTask = new DownloadTask(this);
		downloadTask.execute(baseUrl() + codePais + "/" + fileStr);
	}
	
	/**
	 * Where the files are downloaded from; the system property futebol.url points it elsewhere,
	 * e.g. at a local copy of the server.
	 */
	static String baseUrl() {
		return System.getProperty("futebol.url", "https://files.example/futebol/");
	}
	
	/**
	 * Fetches one URL into app-private storage off the main thread; doInBackground returns null
	 * for success or a message for onPostExecute to show.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		
		private Context context;
		
		public DownloadTask(Context context) { this.context = context; }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// All tasks share one progress bar, so with two tasks running, the first to finish
			// hides it.
			progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Percentages published during the download arrive here but are not displayed.
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.INVISIBLE);
			// On success the current fragment rereads its file, which now holds the new download;
			// any error text goes to a toast.
			if (result == null) {
				retornaDownloadStatus();
			} else {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}
		
		@SuppressLint("Wakelock")
		@Override
		protected String doInBackground(String... sUrl) {
			
			// A partial wake lock keeps the CPU running for the download if the screen turns off;
			// the finally block releases it on every path, including the early returns.
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
			wl.acquire();
			
			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;
			
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				
				// A status other than 200 returns before any file is opened, so the stored file is
				// left as it was.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
					+ " " + connection.getResponseMessage();
				}
				
				// Get file length
				int fileLength = connection.getContentLength();
				
				// Download
				input = connection.getInputStream();
				// Strips the base URL, giving e.g. "pt/jogos.json" then "ptjogos.json".
				String fileNameCode = sUrl[0].substring(baseUrl().length());
				fileNameCode = fileNameCode.replace("/","");
				Log.d("Log", "URL: " + fileNameCode);
				// Written aside and moved over the stored file only when complete.
				output = openFileOutput(fileNameCode + ".part",MODE_PRIVATE);
				
				// Copies in 4096-byte chunks; with a length of 10000 bytes, 5000 read publishes
				// 50. getContentLength gives -1 when the length is unknown, which skips both the
				// progress updates and the short-body check.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Let's update progress
					if (fileLength > 0) { publishProgress((int) (total * 100 / fileLength)); }
					output.write(data, 0, count);
				}
				// A short body returns before the rename, so the stored file keeps its previous
				// contents and the next download overwrites the .part file.
				if (fileLength > 0 && total < fileLength) { return "Download ended after " + total + " of " + fileLength + " bytes"; }
				output.close();
				// The stream is closed before the rename so every byte is on disk; the renamed
				// file then replaces the previous one.
				getFileStreamPath(fileNameCode + ".part").renameTo(getFileStreamPath(fileNameCode));
				
			} catch (Exception e) { return e.toString();
			} finally {
				try {
					if (output != null) { output.close(); }
					if (input != null) { input.close(); }
				} catch (IOException ignored) {}
				
				if (connection != null) { connection.disconnect(); }
				wl.release();
			}
			
			return null;
		}
	}

    /**
     * Each call counts one start in the apprater preferences and records the time of the first;
     * once dontshowagain is set, nothing more is counted.
     */
    public static void rateAppFunc(Context mContext) {

        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", MODE_PRIVATE);

        if (!prefs.getBoolean("dontshowagain", false)) {

            final SharedPreferences.Editor editor = prefs.edit();

            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Needs at least seven counted starts and three days since the first one: with a first
            // time T, the dialog appears from the seventh start on once the clock reaches T +
            // 259,200,000 ms.
            if (launch_count >= 7 && (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000/*3 days*/))) {
                // The same editor is handed to the dialog so its buttons can commit further
                // changes later.
                showRateDialog(mContext, editor);
            }

            // The count and first time are committed whether or not the dialog was shown.
            editor.commit();
        }
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.app_name));
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);

        tv.setText(mContext.getString(R.string.rate_message));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(4, 10, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);

        b1.setText(mContext.getString(R.string.rate_button));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the store listing for this package and stops all future prompts.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
            editor.putBoolean("dontshowagain", true);
            editor.commit();

            dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);

        b2.setText(mContext.getString(R.string.later_button));
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Later resets the count, so seven more starts must pass; the first-launch time
                // stays, so the three days have already passed by then.
                editor.putLong("launch_count", 0);
                editor.commit();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);

        b3.setText(mContext.getString(R.string.no_button));
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // No turns the prompt off for good, like the rate button but without opening
                    // the store.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
	
}
