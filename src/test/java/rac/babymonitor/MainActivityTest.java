/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its tabs, database,
 * counters, list, chart, e-mail export, help screen and ad views. Each test gets its own activity,
 * built and set up in the field initializers. Rows are seeded and read through a separate
 * connection to the same database file, and a pause and resume then makes the activity reload its
 * views from them. Dialog buttons are pressed through pulsar, which drains the main looper so that
 * the listeners have run before the assertions.
 */
package rac.babymonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() runs create, start, resume and makes the window visible, and JUnit builds a new test
	 * instance per test method.
	 */
	private final ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity actividad = controlador.get();

	/** The README's start command: MainActivity launched as Android launches it. */
	@Test
	public void arranca() {
		// FLAG_FULLSCREEN is one bit among the window flags, so the masked value is checked for
		// non-zero rather than for equality.
		assertTrue((actividad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		TabHost tabHost = (TabHost) actividad.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		// Tags and icons pair by index, and each tab's indicator icon must have been created from
		// the matching drawable resource.
		String[] etiquetas = {"Dormir", "Cambio_Panal", "Comida", "medicinas", "Listado", "Graficos", "Correo"};
		int[] iconos = {R.drawable.sleep, R.drawable.panal, R.drawable.biberon, R.drawable.medicina,
				R.drawable.listado, R.drawable.graficos, R.drawable.correo};
		for (int i = 0; i < etiquetas.length; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(etiquetas[i]);
			assertEquals(iconos[i], shadowOf(shadowOf(spec).getIndicatorIcon()).getCreatedFromResId());
		}
		assertEquals("Dormir", tabHost.getCurrentTabTag());
		// assertSame needs the very same Typeface object on both views as this call returns, not
		// merely an equal font.
		Typeface fuente = Typeface.createFromAsset(actividad.getAssets(), actividad.getString(R.string.fuente));
		assertSame(fuente, texto(R.id.txtConteo1).getTypeface());
		assertSame(fuente, texto(R.id.tvDate_ini).getTypeface());

		assertTrue(actividad.getDatabasePath(actividad.getString(R.string.BBDD)).exists());
		// count(medicina) is 0 on a fresh database, but the query fails outright if that column is
		// absent.
		assertEquals("0", consulta("SELECT count(medicina) FROM " + actividad.getString(R.string.tabla1)));
		assertEquals(hoy(0), consulta("SELECT fecha_inicio FROM " + actividad.getString(R.string.tabla2)));
		assertEquals(hoy(0), texto(R.id.tvDate_ini).getText().toString());
		assertEquals(hoy(0), texto(R.id.tvDate_fin).getText().toString());
		assertEquals("0", texto(R.id.txtConteo1).getText().toString());
	}

	@Test
	public void recuerdaLaPestana() {
		TabHost tabs = (TabHost) actividad.findViewById(android.R.id.tabhost);
		// Changing tab writes its index straight to Pagina; index 5 is Graficos in the tag order
		// above.
		tabs.setCurrentTab(5);
		assertEquals("5", consulta("SELECT Pagina FROM " + actividad.getString(R.string.tabla2)));
		tabs.setCurrentTab(0);
		controlador.pause();
		// Pagina is changed while the activity is paused, so resume must read it again and move
		// off tab 0.
		ejecutar("UPDATE " + actividad.getString(R.string.tabla2) + " SET Pagina=?", 5);
		controlador.resume();
		assertEquals("Graficos", tabs.getCurrentTabTag());

		// After destroy, a new activity on the same database file must open on the stored tab.
		controlador.pause().stop().destroy();
		MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Graficos", ((TabHost) otra.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void registraEventosConYSinObservacion() {
		registrar(R.id.imgPulsar1, "siesta", DialogInterface.BUTTON_POSITIVE);
		assertEquals(actividad.getString(R.string.registro_add), ShadowToast.getTextOfLatestToast());
		// The negative answer still stores the event, with an empty observation instead of the
		// typed text, as the medicina query below shows.
		registrar(R.id.imgPulsar7, "no se guarda", DialogInterface.BUTTON_NEGATIVE);

		String tabla1 = actividad.getString(R.string.tabla1);
		assertEquals("siesta", consulta("SELECT observaciones FROM " + tabla1 + " WHERE dormir=1"));
		assertEquals("", consulta("SELECT observaciones FROM " + tabla1 + " WHERE medicina=1"));
		assertEquals(2, lista().getAdapter().getCount());
		assertEquals("1", texto(R.id.txtConteo1).getText().toString());
		assertEquals("1", texto(R.id.txtConteo7).getText().toString());
		assertEquals(2, grafico().getSeriesSet().iterator().next().size());
	}

	@Test
	public void cuentaLosEventosDelPeriodo() {
		datosDePrueba();
		// Counters and expected values pair by index: the default period is today, so the bottle
		// from three days ago is left out of txtConteo3.
		int[] conteos = {R.id.txtConteo1, R.id.txtConteo2, R.id.txtConteo3, R.id.txtConteo3_1, R.id.txtConteo3_2, R.id.txtConteo7};
		String[] esperados = {"1", "0", "1", "0", "0", "0"};
		for (int i = 0; i < conteos.length; i++) assertEquals(esperados[i], texto(conteos[i]).getText().toString());
	}

	@Test
	public void listaLosEventosDelPeriodoPorFecha() {
		datosDePrueba();
		ListView lista = lista();
		assertEquals(2, lista.getAdapter().getCount());
		// Items are date, newline, note, ordered by date, so 08:00 comes first though it was
		// inserted after 09:30.
		assertEquals(hoy(0) + " 08:00:00\ntoma", lista.getAdapter().getItem(0));
		// getView with no recycled row inflates a new one, whose text must share the counters'
		// font and whose icon is the sleep drawable.
		android.view.View fila = lista.getAdapter().getView(1, null, lista);
		TextView texto = (TextView) fila.findViewById(R.id.txt);
		assertEquals(hoy(0) + " 09:30:00\nsiesta", texto.getText().toString());
		assertSame(texto(R.id.txtConteo1).getTypeface(), texto.getTypeface());
		android.widget.ImageView icono = (android.widget.ImageView) fila.findViewById(R.id.img);
		assertEquals(R.drawable.sleep, shadowOf(icono.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editaUnaFila() {
		datosDePrueba();
		ListView lista = lista();
		lista.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		EditText fecha = (EditText) popup.getContentView().findViewById(R.id.TextView1);
		EditText nota = (EditText) popup.getContentView().findViewById(R.id.TextView2);
		assertEquals(hoy(0) + " 08:00:00", fecha.getText().toString());
		assertEquals("toma", nota.getText().toString());

		// A time without seconds and with a one-digit hour fails validation: a toast appears, the
		// popup stays open and the stored date is unchanged.
		fecha.setText(hoy(0) + " 8:00");
		popup.getContentView().findViewById(R.id.Update).performClick();
		assertEquals(actividad.getString(R.string.Fecha_incorrecta), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertEquals(hoy(0) + " 08:00:00", consulta("SELECT fecha FROM " + actividad.getString(R.string.tabla1) + " WHERE observaciones='toma'"));

		// Once saved, the edited row moves to position 1 because 11:00 now sorts after 09:30.
		fecha.setText(hoy(0) + " 11:00:00");
		nota.setText("toma larga");
		popup.getContentView().findViewById(R.id.Update).performClick();
		assertEquals(actividad.getString(R.string.Registro_actualizado), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		assertEquals(hoy(0) + " 11:00:00\ntoma larga", lista.getAdapter().getItem(1));

		lista.performItemClick(null, 0, 0);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void borraUnaFilaSoloSiSeConfirma() {
		datosDePrueba();
		ListView lista = lista();
		// The long-click listener is called directly; its confirmation must leave the data alone
		// when answered negatively.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(actividad.getString(R.string.Borrar_registro), shadowOf(pregunta).getMessage());
		pulsar(pregunta.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, lista().getAdapter().getCount());

		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		// Confirming deletes row 0, today's bottle, so today's bottle counter drops to 0 while the
		// bottle from three days ago stays in the table.
		pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, lista().getAdapter().getCount());
		assertEquals("0", texto(R.id.txtConteo3).getText().toString());
		assertEquals("1", consulta("SELECT count(*) FROM " + actividad.getString(R.string.tabla1) + " WHERE biberon=1"));
	}

	@Test
	public void eligeElPeriodo() {
		datosDePrueba();
		// The calendar button shows two pickers, the end one first and the start one last, so the
		// start picker is the latest dialog.
		actividad.findViewById(R.id.imgCalendario).performClick();
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		android.app.DatePickerDialog fin = (android.app.DatePickerDialog) dialogos.get(0);
		android.app.DatePickerDialog inicio = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		inicio.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The start date is stored at once, but the bottle counter still shows 1 until the end
		// picker is confirmed as well.
		pulsar(inicio.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(hoy(-3), consulta("SELECT fecha_inicio FROM " + actividad.getString(R.string.tabla2)));
		assertEquals("1", texto(R.id.txtConteo3).getText().toString());
		pulsar(fin.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(hoy(0), consulta("SELECT fecha_fin FROM " + actividad.getString(R.string.tabla2)));
		assertEquals(hoy(-3), texto(R.id.tvDate_ini).getText().toString());
		assertEquals("2", texto(R.id.txtConteo3).getText().toString());
		assertEquals(3, lista().getAdapter().getCount());

		// With the three-day period every drawn series has two points, and only the bottle series
		// starts at 1.
		for (XYSeries serie : grafico().getSeriesSet()) {
			boolean biberon = serie.getTitle().equals(actividad.getString(R.string.biberon));
			assertEquals(2, serie.size());
			assertEquals(biberon ? 1 : 0, serie.getY(0).intValue());
		}
	}

	@Test
	public void dibujaUnaSeriePorCasillaMarcada() {
		datosDePrueba();
		// Six series are drawn while every checkbox is ticked; unticking chkdormir drops the sleep
		// series and ticking it again brings it back.
		assertEquals(6, grafico().getSeriesSet().size());
		CheckBox dormir = (CheckBox) actividad.findViewById(R.id.chkdormir);
		dormir.performClick();
		assertEquals(5, grafico().getSeriesSet().size());
		for (XYSeries serie : grafico().getSeriesSet()) assertNotEquals(actividad.getString(R.string.dormir), serie.getTitle());
		dormir.performClick();
		assertEquals(6, grafico().getSeriesSet().size());
	}

	@Test
	public void exportaCsvYGraficoPorCorreo() throws Exception {
		datosDePrueba();
		// This note holds a comma, quotes and a line break, so the CSV must quote the whole field
		// and double its inner quotes.
		ejecutar("INSERT INTO " + actividad.getString(R.string.tabla1) + " (panal, fecha, observaciones) VALUES ('1', ?, ?)",
				hoy(0) + " 10:00:00", "mojado, \"mucho\"\ny cambio");
		actividad.findViewById(R.id.imgPulsar6).performClick();
		// The export goes through a chooser that wraps an ACTION_SEND_MULTIPLE intent, with the
		// CSV attached first and the image second.
		Intent selector = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
		String periodo = hoy(0) + "-" + hoy(0);
		assertEquals(actividad.getString(R.string.correo_asunto) + " " + periodo, correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains(periodo));

		// Both files go to the configured folder on external storage; each CSV line is date, event
		// name and quoted note, in insertion order, not date order as in the list.
		File carpeta = new File(Environment.getExternalStorageDirectory() + actividad.getString(R.string.Directorio_ficheros));
		File csv = new File(carpeta, actividad.getString(R.string.fichero_csv));
		File imagen = new File(carpeta, actividad.getString(R.string.fichero_jpg));
		ArrayList<Uri> adjuntos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(csv), adjuntos.get(0));
		assertEquals(Uri.fromFile(imagen), adjuntos.get(1));
		// The observation is one quoted field, whatever commas, quotes and line breaks it holds.
		assertEquals(hoy(0) + " 09:30:00," + actividad.getString(R.string.dormir) + ",\"siesta\"\n"
				+ hoy(0) + " 08:00:00," + actividad.getString(R.string.biberon) + ",\"toma\"\n"
				+ hoy(0) + " 10:00:00," + actividad.getString(R.string.panal) + ",\"mojado, \"\"mucho\"\"\ny cambio\"\n",
				new String(Files.readAllBytes(csv.toPath()), "UTF-8"));

		// The attached image must decode at 1280 by 720, and sampling every fourth pixel must find
		// one whose ARGB value is not zero, so a blank transparent bitmap fails.
		byte[] png = Files.readAllBytes(imagen.toPath());
		Bitmap grafico = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(1280, grafico.getWidth());
		assertEquals(720, grafico.getHeight());
		boolean dibujado = false;
		for (int x = 0; x < 1280 && !dibujado; x += 4)
			for (int y = 0; y < 720 && !dibujado; y += 4) dibujado = grafico.getPixel(x, y) != 0;
		assertTrue(dibujado);
	}

	@Test
	public void abreLaAyuda() {
		// The help button must start activity_ayuda, and that screen, built from the same intent,
		// must show texto_ayuda.
		actividad.findViewById(R.id.imgayuda).performClick();
		Intent ayuda = shadowOf(actividad).getNextStartedActivity();
		assertEquals(activity_ayuda.class.getName(), ayuda.getComponent().getClassName());
		activity_ayuda pantalla = Robolectric.buildActivity(activity_ayuda.class, ayuda).setup().get();
		assertEquals(pantalla.getString(R.string.texto_ayuda),
				((TextView) pantalla.findViewById(R.id.txtAyuda)).getText().toString());
	}

	@Test
	public void creaElMenu() {
		RoboMenu menu = new RoboMenu(actividad);
		// RoboMenu collects the inflated items without an action bar; the first one must be titled
		// with ajustes.
		assertTrue(actividad.onCreateOptionsMenu(menu));
		assertEquals(actividad.getString(R.string.ajustes), menu.getItem(0).getTitle().toString());
	}

	@Test
	public void muestraLaPublicidad() {
		// Each ad container must hold its banner as first child, and the interstitial field, read
		// by reflection, must already report that it was shown by the end of setup.
		assertTrue(((LinearLayout) actividad.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertTrue(((LinearLayout) actividad.findViewById(R.id.adLayout2)).getChildAt(0) instanceof PublisherAdView);
		assertTrue(((PublisherInterstitialAd) campo("adInterstitial")).isShown());
		// Runs the ad views through pause, resume and teardown so that any exception from those
		// calls fails the test.
		controlador.pause().resume().pause().stop().destroy();
	}

	@Test
	public void cierraLaBaseEnPausaYLaReabreSinPerderNada() {
		// Records the imgPulsar2 event with no note, then checks the db field closes on pause and
		// reopens on resume with its count intact.
		registrar(R.id.imgPulsar2, "", DialogInterface.BUTTON_NEGATIVE);
		controlador.pause();
		assertFalse(((SQLiteDatabase) campo("db")).isOpen());
		controlador.resume();
		assertTrue(((SQLiteDatabase) campo("db")).isOpen());
		assertEquals("1", texto(R.id.txtConteo2).getText().toString());
		controlador.pause().stop().destroy();
	}

	@Test
	public void validaLaFechaEditada() {
		// validar_fecha accepts only a real day in zero-padded yyyy-MM-dd HH:mm:ss with nothing
		// after it: a day past the month's end, an unpadded month and trailing text are rejected.
		assertTrue(MainActivity.validar_fecha("2026-02-28 23:59:59"));
		assertFalse(MainActivity.validar_fecha("2026-02-30 10:00:00"));
		assertFalse(MainActivity.validar_fecha("2026-2-28 10:00:00"));
		assertFalse(MainActivity.validar_fecha("2026-02-28 10:00:00 extra"));
	}

	/** A sleep and a bottle today, a bottle three days ago; then the views are refreshed by a resume. */
	private void datosDePrueba() {
		String tabla1 = actividad.getString(R.string.tabla1);
		ejecutar("INSERT INTO " + tabla1 + " (dormir, fecha, observaciones) VALUES ('1', ?, 'siesta')", hoy(0) + " 09:30:00");
		ejecutar("INSERT INTO " + tabla1 + " (biberon, fecha, observaciones) VALUES ('1', ?, 'toma')", hoy(0) + " 08:00:00");
		ejecutar("INSERT INTO " + tabla1 + " (biberon, fecha, observaciones) VALUES ('1', ?, '')", hoy(-3) + " 20:00:00");
		// The inserts went through the test's own connection, so the counters, list and chart show
		// them only after this cycle.
		controlador.pause().resume();
	}

	private void registrar(int boton, String nota, int respuesta) {
		actividad.findViewById(boton).performClick();
		// Pressing an event button must set an animation on it before the note dialog is read.
		assertNotNull(actividad.findViewById(boton).getAnimation());
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(actividad.getString(R.string.pregunta_observacion), shadowOf(pregunta).getMessage());
		((EditText) shadowOf(pregunta).getView()).setText(nota);
		pulsar(pregunta.getButton(respuesta));
	}

	/** A connection of the test's own, so that it also works while the Activity has closed its own. */
	private SQLiteDatabase db() {
		// OPEN_READWRITE without a create flag makes this throw if the activity has not created
		// the database yet.
		return SQLiteDatabase.openDatabase(actividad.getDatabasePath(actividad.getString(R.string.BBDD)).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	private Object campo(String nombre) {
		try {
			// Private fields of MainActivity are read by reflection, and a missing field becomes
			// an AssertionError so the test fails instead of erroring.
			java.lang.reflect.Field f = MainActivity.class.getDeclaredField(nombre);
			f.setAccessible(true);
			return f.get(actividad);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void ejecutar(String sql, Object... valores) {
		SQLiteDatabase db = db();
		db.execSQL(sql, valores);
		// Each statement opens and closes its own connection, so none stays open across the
		// activity's pause and resume.
		db.close();
	}

	private String consulta(String sql) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		// Only column 0 of the first row is returned, and always as text, which is why counts are
		// compared with strings such as "0".
		c.moveToFirst();
		String valor = c.getString(0);
		c.close();
		db.close();
		return valor;
	}

	private static void pulsar(android.view.View vista) {
		vista.performClick();
		// Draining the main looper runs the click's listener and whatever it posted before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String hoy(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dias);
		// The yyyy-MM-dd format in Locale.US matches the activity's date text; dias shifts from
		// today, so -3 gives the date three days back.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private TextView texto(int id) {
		return (TextView) actividad.findViewById(id);
	}

	private ListView lista() {
		return (ListView) actividad.findViewById(R.id.lista_registros);
	}

	private XYPlot grafico() {
		return (XYPlot) actividad.findViewById(R.id.mySimpleXYPlot);
	}
}
