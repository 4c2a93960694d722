/*
 * Lists the files whose names start with "myaudio" in the "Video To Mp3 Conveter" folder on
 * external storage, and opens ConvertVidplayer for a tapped one. onCreate checks that the folder
 * exists and starts LoadVideo. LoadVideo scans the folder on a worker thread, then binds
 * AlbumAdapter to flLst on the UI thread. A tap passes no Intent extras: it stores the chosen path
 * and list position in ConvertApplication statics, which the player reads. Interstitials are paced
 * by the static ConvertApplication.totalClick counter, which onStart and row taps share.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConvertVidSelection extends Activity
{
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of LoadVideo.
	 */
	ProgressDialog pDialog;
	Context ctx;
	Button b_back;
	/**
	 * Ends up as the same list object as flLst, since getFileListfromSDCard returns flLst.
	 */
	private List<String> fileNameList;
	List<String> flLst;
	ListView grid_video;
	/**
	 * Set in doInBackground before the scan, because getFileListfromSDCard reads it.
	 */
	private File file;
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;
	LinearLayout lv_adview;
	TextView backheader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvideoxml);
		ctx=ConvertVidSelection.this;
		lv_adview=(LinearLayout)findViewById(R.id.lv_ad_view);
		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		// Shows the interstitial as soon as one loads, so an ad appears right after a request from
		// loadAds completes.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				Log.e("", "Ad Load");
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorcode)
			{
				Log.e("", "Ad fail");
			}
		});

		grid_video=(ListView)findViewById(R.id.VideogridView);
		backheader=(TextView)findViewById(R.id.tvVideolistname2);
		backheader.setText("My MP3");

		b_back=(Button)findViewById(R.id.btnBack);
		b_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes this screen and starts MainActivity explicitly, the same way
				// onBackPressed does.
				Intent i=new Intent(ctx,MainActivity.class);
				finish();
				startActivity(i);
			}
		});

		// The scan only runs when the folder exists. Otherwise the list gets no adapter and a
		// toast is shown.
		File videofile = new File(Environment.getExternalStorageDirectory()+"/Video To Mp3 Conveter");
		if (videofile.exists() && videofile.isDirectory())
		{
			new LoadVideo().execute();
		}
		else
		{
			Toast.makeText(getApplicationContext(),"No Video Found",Toast.LENGTH_LONG).show();
		}
		// The banner container stays hidden unless a network is connected.
		if (isNetworkAvailable())
		{
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
			mAdView.loadAd(adRequest);
		}
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Collects the converted "myaudio*" files and mirrors their full paths into ConvertApplication.array
	private List<String> getFileListfromSDCard()
	{
		String state = Environment.getExternalStorageState();
		flLst = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// If storage is not mounted, an empty list is returned and ConvertApplication.array is
			// left as it was.
			if (file.isDirectory())
			{
				File[] listFile = file.listFiles();
				int length = listFile.length;

				// Cleared so that repeated scans do not pile up entries. Both lists are appended
				// in the same branch, so a row position in flLst is also the index of its full
				// path in ConvertApplication.array.
				ConvertApplication.array.clear();
				for (int i = 0; i < length; i++)
				{
					File f=listFile[i];
					String name = f.getName();
					if (name.startsWith("myaudio"))
					{
						flLst.add(listFile[i].getName());
						ConvertApplication.array.add(Environment.getExternalStorageDirectory()+"/Video To Mp3 Conveter/"+listFile[i].getName());
					}
				}
			}
		}
		return flLst;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each start counts toward ad pacing, just like a row tap.
		loadAds();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		Intent i=new Intent(ctx,MainActivity.class);
		finish();
		startActivity(i);
	}

	class LoadVideo extends AsyncTask<String,String,Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ctx);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args)
		{
			// Runs on the worker thread. file must be assigned before getFileListfromSDCard
			// dereferences it.
			file=new File(Environment.getExternalStorageDirectory()+"/Video To Mp3 Conveter/");
			fileNameList = getFileListfromSDCard();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if(pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			// Binds flLst, the list the scan just filled, on the UI thread.
			grid_video.setAdapter(new AlbumAdapter(ConvertVidSelection.this,flLst));
		}
	}

	class AlbumAdapter extends BaseAdapter
	{
		Context mContext;
		List<String>name=new ArrayList<String>();
		private LayoutInflater inflater;

		public AlbumAdapter(Activity act, List<String> fList)
		{
			mContext = act;
			// Keeps the caller's list reference, not a copy.
			name=fList;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return name.size();
		}

		@Override
		public Object getItem(int position)
		{
			return name.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			view = inflater.inflate(R.layout.myvideolistfile, null);
			final ViewHolder holder=new ViewHolder();
			holder.tvVideoName = (TextView)view.findViewById(R.id.file_name);
			holder.filesize=(TextView)view.findViewById(R.id.tv_size);
			view.setTag(holder);
			holder.tvVideoName.setText(name.get(position));
			String _path = Environment.getExternalStorageDirectory()+"/Video To Mp3 Conveter/"+name.get(position);
			File file = new File(_path);
			// File.length returns 0 for a missing file, which getFileSize shows as "0".
			long size = file.length();
			holder.filesize.setText(getFileSize(size));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadAds();
					Intent share_video_activity=new Intent(mContext,ConvertVidplayer.class);
					final String videopath;
					videopath=Environment.getExternalStorageDirectory()+"/Video To Mp3 Conveter/"+name.get(position);
					// The player gets its input only through these statics. The path and position
					// identify the file, and the position matches its index in
					// ConvertApplication.array.
					ConvertApplication.stopsongstopfinal=0;
					ConvertApplication.output_filepreview_name=videopath;
					ConvertApplication.videofileint=position;
					// Finishes this list before starting the player, so it is rebuilt and
					// rescanned when reopened.
					finish();
					mContext.startActivity(share_video_activity);
				}
			});
			return view;
		}

		private class ViewHolder
		{
			TextView tvVideoName,filesize;
		}
	}

	// Requests an interstitial on every second call
	protected void loadAds()
	{
		// Because the counter is static, counts carry across activities. For example, the first
		// call leaves it at 1 and requests nothing. The second reaches 2, resets it to 0 and loads
		// an ad, which onAdLoaded then shows.
		ConvertApplication.totalClick++;
		if(ConvertApplication.totalClick>=2)
		{
			ConvertApplication.totalClick=0;
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	public void displayInterstitial()
	{
		// A call before the ad has loaded does nothing.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}

	public static String getFileSize(long size)
	{
		if(size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the whole part of log base 1024 of size. For 1536 bytes it is 1, giving
		// 1536/1024 = 1.5 and "1.5 KB". For 500 it is 0, giving "500 B". Sizes of zero or less
		// return "0" with no unit.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
}
