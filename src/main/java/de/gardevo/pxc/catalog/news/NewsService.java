/*
 * Downloads the RSS feed picked for the device locale, turns its items into News objects and hands
 * them to NewsManager, reporting the outcome through broadcasts. startService launches the service
 * in the foreground. onStartCommand then posts the ongoing notification before IntentService
 * queues the intent, and onHandleIntent runs performSync on the worker thread. A run broadcasts a
 * start action and, when performSync returns normally, either updated or no_updated. Toasts go
 * through a Handler made in the constructor, so they run on the thread that built the service
 * rather than the worker.
 */
package de.gardevo.pxc.catalog.news;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.news.News;
import de.gardevo.pxc.catalog.news.rss.RssFeed;
import de.gardevo.pxc.catalog.news.rss.RssItem;
import de.gardevo.pxc.catalog.news.rss.RssReader;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.CrashlyticsHelper;
import de.gardevo.pxc.catalog.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class NewsService extends IntentService {

	private static final String TAG = "NewsService";

	private Handler mExceptionHandler;


	/**
	 * Notification id passed to startForeground, which does not accept zero.
	 */
	private static final int ID_SERVICE = 202;

	public static void startService(Context context){
		Intent intentService = new Intent(context, NewsService.class);
		// startForegroundService obliges the service to call startForeground soon after it starts,
		// and onStartCommand does that.
		ContextCompat.startForegroundService(context, intentService);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "service onStartCommand ");
		// Below Android O notification channels do not exist, so the empty id reaches the builder,
		// which uses the channel id only on O and later.
		String channelId = "";
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(notificationManager);
		}

		Notification notification = new NotificationCompat.Builder(this, channelId)
				.setContentTitle(getString(R.string.loading_news_notification))
				.setSmallIcon(R.mipmap.ic_launcher)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();

		// Runs on every start command, so the service is in the foreground before
		// super.onStartCommand queues the work.
		startForeground(ID_SERVICE, notification);

		// IntentService queues the intent for onHandleIntent, and because redelivery is enabled it
		// returns START_REDELIVER_INTENT.
		return super.onStartCommand(intent, flags, startId);
	}

	private String createNotificationChannel(NotificationManager notificationManager){
		String channelId = "my_service_channel_id";
		String channelName = "Loading data";
		// IMPORTANCE_LOW keeps the notification silent, and creating a channel whose id already
		// exists does not add a second one.
		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
		notificationManager.createNotificationChannel(notificationChannel);
		return channelId;
	}

    public NewsService(){
        // The system instantiates services through this no-argument constructor, and TAG becomes
        // the name of the IntentService worker thread.
        this(TAG);
    }

	public NewsService(String name) {
		super(name);
		// If the process dies before onHandleIntent returns, the system restarts the service with
		// the same intent.
		setIntentRedelivery(true);

		mExceptionHandler = new Handler();
		Log.d("LL", "NewsService.CREATE");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("LL", "NewsService.onHandleIntent");
		// Catches whatever performSync lets escape, so the failure is logged and reported instead
		// of ending the worker thread.
		try {
			performSync();
		} catch (Exception e) {
			Log.w(TAG, "onHandleIntent: " , e);
			CrashlyticsHelper.reportSimpleException(e);
		}
	}

	/*
	Fetches data by specified URL and parses it.
	 */
	private void performSync() {
		// Stays null when fetching or parsing fails, which sends the method down the no_updated
		// path at the end.
		RssFeed rssFeed = null;
		try {
			sendBroadcast(new Intent("de.gardevo.pxc.catalog.news.start_update"));
			rssFeed = RssReader.read(new URL(getLocalizedUrl()));
		} catch (IOException e) {
			showExceptionToast(getString(R.string.no_internet_connection));
			Log.e(TAG, e.getMessage(), e);
			CrashlyticsHelper.reportSimpleException(e);
		} catch (SAXException | NullPointerException e ) {
			Log.e(TAG, e.getMessage(), e);
			CrashlyticsHelper.reportSimpleException(e);
		}

		NewsManager newsManager = new NewsManager();

		if (rssFeed != null) {
			newsManager.setUpdatedToday(getApplicationContext());
			List<News> newsList = createNewsFromRssItem(rssFeed.getRssItems());
			if (newsList != null && !newsList.isEmpty()) {
				newsManager.setCountPerRequest(newsList.size());
				// Outcome depends on the status of the last added item
				boolean isSuccessAdd = false;
				for (News news : newsList) {
					int status = newsManager.addNews(news);
					if (status == NewsManager.SUCCESS_CODE) {
						isSuccessAdd = true;
					} else {
						//if fail_code
						isSuccessAdd = false;
					}
				}
				if (isSuccessAdd) {
					Log.d("LL", "NOTIFY: add success news!");
					newsManager.setReadingOldNews(getApplicationContext());
					sendBroadcast(new Intent("de.gardevo.pxc.catalog.news.updated"));
					return;
				} else {
					Log.d("LL", "NOTIFY: fail add news!");
				}
			}
		}

		// Reached when no feed was read, the feed had no items, or the last add did not return
		// SUCCESS_CODE. Both endings call setReadingOldNews before their broadcast.
		newsManager.setReadingOldNews(getApplicationContext());
		sendBroadcast(new Intent("de.gardevo.pxc.catalog.news.no_updated"));
	}

	private void showExceptionToast(final String text) {
		// performSync runs on the worker thread, so the toast is posted to the Handler's thread
		// and shown there.
		mExceptionHandler.post(new Runnable() {
		    @Override
		    public void run() {
		        Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		    }
		});
	}

    /* Map RSS info to News Object */
    private List<News> createNewsFromRssItem(ArrayList<RssItem> rssItems) {
        List<News> newsList = new ArrayList<>();
        for (RssItem rssItem : rssItems) {
            News news = new News();
            // Only the title goes through Utils.cleanString, and the other fields are copied as
            // the item holds them.
            news.setTitle(Utils.cleanString(rssItem.getTitle()));
            news.setDescription(rssItem.getDescription());
            news.setLink(rssItem.getLink());
            news.setPubDate(rssItem.getPubDate());
            news.setImageUrl(rssItem.getImage());
            newsList.add(news);
        }
        // An empty result becomes null, which is why performSync checks for null before isEmpty.
        return !newsList.isEmpty() ? newsList : null;
    }

	/*
	Get a specified URL for different locales in accordance with current Locale.
	 */
	private String getLocalizedUrl() {
		// Only en_US is matched as a full locale, and the others match by language code alone. For
		// example, en_GB gets the English URL, de_AT the German one, es_MX the Spanish one, and
		// ja_JP falls through to NEWS_RSS_URL_DEFAULT.
		Locale locale = Locale.getDefault();
		if(Locale.US.equals(locale)) {
			return Constants.News.NEWS_RSS_URL_USA;
		} else if(Locale.GERMAN.getLanguage().equals(locale.getLanguage())) {
			return Constants.News.NEWS_RSS_URL_DE;
		} else if(Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
			return Constants.News.NEWS_RSS_URL_EN;
		} else if(Locale.FRENCH.getLanguage().equals(locale.getLanguage())) {
			return Constants.News.NEWS_RSS_URL_FR;
		} else if(("es").equals(locale.getLanguage())) {
			return Constants.News.NEWS_RSS_URL_ES;
		} else if(("ru").equals(locale.getLanguage())) {
			return Constants.News.NEWS_RSS_URL_RU;
		} else {
			return Constants.News.NEWS_RSS_URL_DEFAULT;
		}
	}
}
