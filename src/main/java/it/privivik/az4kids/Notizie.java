package it.privivik.az4kids;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.NewsItemClickListener;
import it.privivik.core.TitledArrayAdapter;

/**
 * L'activity <b>Notizie</b> mostra l'elenco delle notizie scaricate dal Feed nella lingua corrente;
 * un click su una notizia ne mostra data e testo.
 *
 */
public class Notizie extends Activity implements OnClickListener {
	/** La variabile <b>TAG</b> contiene il nome della classe. */
	private static final String TAG = Notizie.class.getSimpleName();

	/** Numero massimo di notizie in elenco. */
	private static final int NEWS_LIMIT = 20;

	private float[] screenMetrics;
	/**
	 * Keeps a double tap from posting the finish or the settings task twice; onResume clears it.
	 */
	private boolean navigating = false;
	Handler handler = new Handler();
	Runnable finishTask = new NotizieFinishRunnable(this);
	Runnable configTask = new NotizieOpenConfigRunnable(this);

	/**
	 * Mostra titolo e pulsanti nella lingua corrente e riempie l'elenco con i titoli delle notizie.
	 */
	private void populateViews() {
		ImageView title = (ImageView) findViewById(R.id.ib_notizie);
		// The title image is chosen by language code, e.g. "imgnovita_en".
		title.setImageBitmap(AppUtils.getScaledBitmap("imgnovita_" + AppConfig.languageCode, "png", "news", screenMetrics, false, getApplicationContext(), TAG));
		ImageView back = (ImageView) findViewById(R.id.ib_notizie_sx);
		back.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "news", screenMetrics, false, getApplicationContext(), TAG));
		back.setTag("INDIETRO");
		back.setOnClickListener(this);
		ImageView config = (ImageView) findViewById(R.id.ib_notizie_conf);
		config.setImageBitmap(AppUtils.getScaledBitmap("imgconfig_" + AppConfig.languageCode, "png", "news", screenMetrics, false, getApplicationContext(), TAG));
		config.setTag("CONFIG");
		config.setOnClickListener(this);
		float fontFactor = AppUtils.getFontFactor(screenMetrics);
		// TitledArrayAdapter e NewsItemClickListener usano scaleX come dimensione del testo
		if (AppConfig.scaleX == 1.0f) {
			AppConfig.scaleX = AppConfig.bodyTextSize * fontFactor;
		}
		// Index 0 is the subtitle size, index 1 the body size.
		float[] textSizes = { AppConfig.subtitleTextSize * fontFactor, AppConfig.bodyTextSize * fontFactor };
		// At most 20 news; the first field of each row is its title.
		String[][] news = AppConfig.messageDatabase.getNews(NEWS_LIMIT);
		String[] titles = new String[news.length];
		for (int i = 0; i < news.length; i++) {
			titles[i] = news[i][0];
		}
		ListView lv = (ListView) findViewById(R.id.lv_notizie);
		lv.setAdapter(new TitledArrayAdapter(this, R.layout.notizia_item, R.id.tv_title_item, titles, textSizes));
		lv.setOnItemClickListener(new NewsItemClickListener(news, this, textSizes));
	}

	/**
	 * Chiude la notizia aperta e torna all'elenco.
	 */
	private void closeNews() {
		((RelativeLayout) findViewById(R.id.rl_notizia)).setVisibility(View.INVISIBLE);
		// Any value other than "singolaNews" makes Back leave the screen instead of closing a news
		// item.
		AppConfig.newsListKey = "listaNews";
	}

	@Override
	public void onBackPressed() {
		// Con una notizia aperta Back torna all'elenco, altrimenti chiude la maschera.
		if (AppConfig.newsListKey.equalsIgnoreCase("singolaNews")) {
			closeNews();
		} else if (!navigating) {
			navigating = true;
			handler.post(finishTask);
		}
	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener must carry a tag, or getTag().toString() throws.
		String tag = v.getTag().toString();
		if (tag.equals("SfondoNotizia")) {
			closeNews();
		} else if (tag.equals("INDIETRO")) {
			// Going through onBackPressed means an open news item is closed before the screen is
			// left.
			onBackPressed();
		} else if (tag.equals("CONFIG") && !navigating) {
			navigating = true;
			handler.post(configTask);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notizie);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		screenMetrics = AppUtils.computeScreenMetrics(this);
		// The views are filled in onResume, not here, so they follow a language change.
		AppUtils.resizeLayout(this, TAG, screenMetrics);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Le viste sono rilette anche al ritorno da Configurazione, dove la lingua puo' cambiare.
		navigating = false;
		// The list state is set before the list is rebuilt, so Back acts on the list.
		closeNews();
		populateViews();
	}

}
