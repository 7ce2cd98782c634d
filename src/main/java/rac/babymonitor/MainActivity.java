/*
 * Records timed care events, shows them for a chosen date window, and can send them by mail. Each
 * tap on an event button inserts one row into the tabla1 table, with that event's column set to
 * '1', a timestamp and an optional note. The row list, the per-event counters and the per-day
 * chart are then rebuilt from SQL over the window held in the two date labels. The database is
 * opened in onResume and closed in onPause, so every query runs between those two calls. A single
 * row in tabla2 keeps the last open tab and the start date across launches.
 */
package rac.babymonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.tappx.TAPPXAdBanner;
import com.tappx.TAPPXAdInterstitial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Single screen with seven tabs. All database work runs on the UI thread through the shared db
 * field.
 */
public class MainActivity extends Activity {
	/**
	 * imgPulsar6 starts the mail export. imgayuda opens the help activity. The other six each
	 * insert one kind of event.
	 */
	private ImageView imgPulsar1, imgPulsar2, imgPulsar3,imgPulsar3_1,
			          imgPulsar3_2, imgPulsar6, imgPulsar7,imgayuda;
	/**
	 * tvDisplayDate_ini and tvDisplayDate_fin are looked up with the same ids as tvDate_ini and
	 * tvDate_fin, so each pair points to the same label.
	 */
	private TextView txtConteo1, txtConteo2, txtConteo3,txtConteo3_1, txtConteo3_2,
			 tvDisplayDate_ini, tvDisplayDate_fin, txtConteo7;
	private CheckBox chkdormir, chkpanal, chkbiberon, chkcomida, chklactar, chkmedicina;
	/**
	 * Decide which series graficos draws and which of them can raise valor_maximo. Checkboxs flips
	 * them one at a time.
	 */
	private boolean bolDormir, bolPanal, bolBiberon, bolComida, bolLactancia,bolmedicina;
	/**
	 * The helper and db are created anew on each onResume. db stays null until the first resume,
	 * which is why insertar_valores checks for null.
	 */
	private UsuariosSQLiteHelper usdbh;
	private SQLiteDatabase db;
	private XYPlot plot;
	/**
	 * X-axis labels for the chart, indexed by point position. graficos fills it and
	 * GraphXLabelFormat reads it.
	 */
	private String[] fecha_lista_grafico;
	private TabHost tabs;
	private AdView adView;
	/**
	 * Passed to both the Tappx interstitial and the Tappx banner.
	 */
	private final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	private PublisherInterstitialAd adInterstitial =null;
	private PublisherAdView adBanner = null;
	private Animation image_click;
	/**
	 * Guards every ad call in the lifecycle methods. adView only exists when publicidad ran, and
	 * publicidad only runs under this same flag.
	 */
	private boolean publi = true;
	private ImageView imgCalendario;
	private TextView tvDate_ini,tvDate_fin;
	/**
	 * Request codes that onCreateDialog uses to pick the start or end date listener.
	 */
	static final int DATE_DIALOG_ID_INI = 999;
	static final int  DATE_DIALOG_ID_FIN = 998;
	/**
	 * Starting date for the pickers, first set by fijar_fechas_actuales.
	 */
	private int year;
	private int month;
	private int day;
	
	
	@Override
	// crear la actividad y cargar el layout
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// Played on every event button when it is tapped.
		image_click = AnimationUtils.loadAnimation(this, R.anim.image_click);
		imgPulsar1 = (ImageView) findViewById(R.id.imgPulsar1);
		imgPulsar2 = (ImageView) findViewById(R.id.imgPulsar2);
		imgPulsar3 = (ImageView) findViewById(R.id.imgPulsar3);
		imgPulsar3_1 = (ImageView)findViewById(R.id.imgPulsar3_1);
		imgPulsar3_2 = (ImageView)findViewById(R.id.imgPulsar3_2);
		imgPulsar6 = (ImageView)findViewById(R.id.imgPulsar6);
		imgPulsar7 = (ImageView)findViewById(R.id.imgPulsar7);
		imgayuda = (ImageView)findViewById(R.id.imgayuda);
		
		txtConteo1 = (TextView) findViewById(R.id.txtConteo1);
		txtConteo2 = (TextView) findViewById(R.id.txtConteo2);
		txtConteo3 = (TextView) findViewById(R.id.txtConteo3);
		txtConteo3_1 = (TextView) findViewById(R.id.txtConteo3_1);
		txtConteo3_2 = (TextView) findViewById(R.id.txtConteo3_2);
		txtConteo7 = (TextView) findViewById(R.id.txtConteo7);
		tvDate_ini = (TextView)findViewById(R.id.tvDate_ini);
		tvDate_fin = (TextView)findViewById(R.id.tvDate_fin);
				
				
		chkdormir = (CheckBox) findViewById(R.id.chkdormir);
		chkpanal = (CheckBox) findViewById(R.id.chkpanal);
		chkbiberon = (CheckBox) findViewById(R.id.chkbiberon);
		chkcomida = (CheckBox) findViewById(R.id.chkcomida);
		chklactar = (CheckBox) findViewById(R.id.chklactar);
		chkmedicina = (CheckBox) findViewById(R.id.chkmedicina);
		
		// Every series starts visible, so the first chart shows all six event kinds.
		bolDormir     = true;
		bolPanal      = true;
		bolBiberon    = true;
		bolComida     = true;
		bolLactancia  = true;
		bolmedicina = true;
		
		// Gives the counters and the date labels the font asset named in the fuente string.
		cambiar_fuentes(getString(R.string.fuente));

		Resources res = getResources();
		tabs = (TabHost) findViewById(android.R.id.tabhost);
		// Needed before addTab when the TabHost is found with findViewById rather than hosted by a
		// TabActivity.
		tabs.setup();

		// The order of the addTab calls sets each tab's index: Dormir 0, Cambio_Panal 1, Comida 2,
		// medicinas 3, Listado 4, Graficos 5, Correo 6. The Pagina values written in onResume have
		// to follow this order.
		TabHost.TabSpec spec = tabs.newTabSpec("Dormir");
		spec.setContent(R.id.tab1);
		spec.setIndicator("", res.getDrawable(R.drawable.sleep));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Cambio_Panal");
		spec.setContent(R.id.tab2);
		spec.setIndicator("", res.getDrawable(R.drawable.panal));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Comida");
		spec.setContent(R.id.tab3);
		spec.setIndicator("", res.getDrawable(R.drawable.biberon));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("medicinas");
		spec.setContent(R.id.tab7);
		spec.setIndicator("", res.getDrawable(R.drawable.medicina));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Listado");
		spec.setContent(R.id.tab4);
		spec.setIndicator("", res.getDrawable(R.drawable.listado));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Graficos");
		spec.setContent(R.id.tab5);
		spec.setIndicator("", res.getDrawable(R.drawable.graficos));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Correo");
		spec.setContent(R.id.tab6);
		spec.setIndicator("", res.getDrawable(R.drawable.correo));
		tabs.addTab(spec);

		if (publi) {
			publicidad();
			// The listener shows the interstitial as soon as it has loaded.
			adInterstitial = TAPPXAdInterstitial.Configure(this, TAPPX_KEY,
					new AdListener() {
						@Override
						public void onAdLoaded() {
							TAPPXAdInterstitial.Show(adInterstitial);
						}
					});
			adBanner = TAPPXAdBanner
					.ConfigureAndShowInLinearLayoutAtFirst(this,
							R.id.adLayout2, adBanner, TAPPX_KEY);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (publi) {
			adView.resume();
			TAPPXAdBanner.Resume(adBanner);
		}
		
		 // Opened on every resume, and paired with cerrar_bbdd in onPause.
		 iniciar_bbdd(); 
		 
		 // Adds the medicina column to tables created without it. When the column already exists
		 // the ALTER fails and mas_campos ignores the error, so this can run on every resume.
		 mas_campos("medicina","INTEGER");
		 
		// Assumes tabla2 holds a row. Its Pagina value brings back the tab that was open last
		// time.
		Cursor c = db.rawQuery("SELECT Pagina from " + getString(R.string.tabla2),null);
		c.moveToFirst();
		int pestana = Integer.parseInt(c.getString(0));
		c.close();
		tabs.setCurrentTab(pestana);
		// Registered after setCurrentTab, so restoring the saved tab doesn't write it back. Later
		// tab changes store the new index in Pagina.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {                
            	// Each tab id maps to the index it received in onCreate.
            	if (tabId == "Dormir")       db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=0");
            	if (tabId == "Cambio_Panal") db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=1");
            	if (tabId == "Comida")       db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=2");
            	
            	if (tabId == "medicinas")       db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=3");
            	
            	if (tabId == "Listado")      db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=4");
            	if (tabId == "Graficos")     db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=5");
            	if (tabId == "Correo")       db.execSQL("UPDATE " + getString(R.string.tabla2) + " SET Pagina=6");
            }
        });
		// Has to run before the three refresh calls below, because they build their where clause
		// from the date labels it fills.
		fijar_fechas_actuales();
		pulsar_boton_fechas();
		 
		rellenar_lista();
		graficos();

		// Each event button and the mail button get the same handler. It tells them apart by
		// comparing view identity.
		pulsar(imgPulsar1);
		pulsar(imgPulsar2);
		pulsar(imgPulsar3);
		pulsar(imgPulsar3_1);
		pulsar(imgPulsar3_2);
		pulsar(imgPulsar6);
		pulsar(imgPulsar7);
		pulsar_ayuda(imgayuda);
		
		Checkboxs(chkdormir);
		Checkboxs(chkpanal);
		Checkboxs(chkbiberon);
		Checkboxs(chkcomida);
		Checkboxs(chklactar);
		Checkboxs(chkmedicina);

		// Runs last, after the window labels are set, so the counters match the list and the
		// chart.
		actualizar_contadores();

	}
	
	 @Override
	 protected void onPause() {
		// Ads are paused and the database closed here. onResume reopens it before any query runs.
		if (publi) {
			adView.pause();
			TAPPXAdBanner.Pause(adBanner);
		}
		cerrar_bbdd();
	   super.onPause();
	 }
	 @Override
	  public void onDestroy() {
		 // Releases the ad views and closes the database again.
		 if (publi) {
				adView.destroy();
				TAPPXAdBanner.Destroy(adBanner);
			}
		 cerrar_bbdd();
	   super.onDestroy();
	 }
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	 public void pulsar(ImageView but){
	    // A click plays image_click on the view and passes that same view on, so
	    // introducir_observaciones can tell which button was pressed.
	    but.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            v.startAnimation(image_click);
	            insertar_valores(v);
	        }
	    });
	 }
	 
	 @SuppressLint("SimpleDateFormat")
	 public void insertar_valores(View v){
		 // Nothing happens until onResume has opened the database.
		 if(db != null){   
			 Calendar fecha_hora = Calendar.getInstance();
			 // Uses the same pattern that validar_fecha accepts and that the Datetime window
			 // comparisons read.
			 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 String formattedDate = df.format(fecha_hora.getTime());
			 introducir_observaciones(v,  formattedDate);
		 }	
	 }
	 
	 

	/**
	 * Rebuilds the event list for the current window. The count query sizes the arrays, then a
	 * second query with the same where clause fills them in fecha order, so each array has exactly
	 * one slot per row.
	 */
	public void rellenar_lista()
		{
			Integer contador=0;
			 // Pads the start with 00:00:00 and the end with 23:59:59, so both end days are
			 // included in full.
			 String fec_ini = tvDate_ini.getText().toString().trim()+" 00:00:00";
			 String fec_fin = tvDate_fin.getText().toString().trim()+" 23:59:59";
			 String condicion_fecha = " where fecha between Datetime('"+fec_ini+"') and Datetime('"+fec_fin+"')"; 
			 Cursor c = db.rawQuery("SELECT count(*) FROM "+ getString(R.string.tabla1)+condicion_fecha,null);
			 c.moveToFirst();
			 Integer num_registros = Integer.parseInt(c.getString(0));
			 c.close();
			 Integer [] imageId_lista  = new Integer[num_registros];
			 String  [] fecha_lista = new String[num_registros];
			 final Integer [] id_lista  = new Integer[num_registros];
			 // coalesce maps a null event column to '2', so the equals checks below never see
			 // null. Column positions: 0 dormir, 1 panal, 2 biberon, 3 fecha, 4 comida, 5 lactar,
			 // 6 ID, 7 observaciones, 8 medicina.
			 c = db.rawQuery("SELECT +  coalesce (dormir,'2'),   coalesce (panal,'2'),    coalesce (biberon,'2'),  fecha,  coalesce (comida,'2'),   coalesce (lactar,'2'),   ID,                      observaciones,           coalesce (medicina,'2')  FROM "+ getString(R.string.tabla1)+condicion_fecha +" order by fecha",null); 
			  if (c.moveToFirst())
			  {
				 do
				 {
					String dormir_res  = c.getString(0);
					String panal_res   = c.getString(1);
					String biberon_res = c.getString(2);
					// The row text is the timestamp, then a line break, then the note.
					fecha_lista[contador] = c.getString(3) + "\n" + c.getString(7);
					String comida_res  = c.getString(4);
					String lactar_res  = c.getString(5);
					String id_res  = c.getString(6);
					String medicina_res  = c.getString(8);

					// The checks run in order, so if more than one column were '1' the last match
					// would set the icon. A row with no '1' keeps a null icon.
					if (dormir_res.equals("1")) imageId_lista[contador] = R.drawable.sleep;
					if (panal_res.equals("1"))  imageId_lista[contador] = R.drawable.panal;
					if (biberon_res.equals("1")) imageId_lista[contador] = R.drawable.biberon;
					if (comida_res.equals("1")) imageId_lista[contador] = R.drawable.comida;
					if (lactar_res.equals("1")) imageId_lista[contador] = R.drawable.lactancia;
					if (medicina_res.equals("1")) imageId_lista[contador] = R.drawable.medicina;


					// Maps list position to row ID, so the click handlers below act on the right
					// record.
					id_lista[contador] = Integer.valueOf(id_res);
					contador++;
				 } while(c.moveToNext());
			  }
			  c.close();
			CustomList adapter = new CustomList(this, fecha_lista, imageId_lista,Typeface.createFromAsset(getAssets(),getString(R.string.fuente)));
			ListView list = (ListView) findViewById(R.id.lista_registros);
			adapter.notifyDataSetInvalidated();
			// Clearing the adapter first makes the ListView drop its old rows before the new
			// adapter is set.
			list.setAdapter(null);
			list.setAdapter(adapter);

			// A long press builds a DELETE for that row's ID. Alerta_Borrado only runs it if the
			// user confirms.
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
						String query = "DELETE FROM " + getString(R.string.tabla1)+ " where id = " + String.valueOf(id_lista[pos]);
						Alerta_Borrado(query);
						return true;
				}
			});
			// A short tap opens the edit popup for that row's ID.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
										int pos, long id) {
					menu_emergente(id_lista[pos]);
				}
			});
		}
	 
	 public void iniciar_bbdd(){
		 // Opens the database named by the BBDD string at schema version 1 through
		 // UsuariosSQLiteHelper.
		 usdbh =  new UsuariosSQLiteHelper(this,getString(R.string.BBDD), null,1); 
		 db=usdbh.getWritableDatabase();
	 }
	 
	 public void  cerrar_bbdd(){
		 db.close(); 
     } 
	 
	 private void cambiar_fuentes(String fuente){
	        Typeface Fuente = Typeface.createFromAsset(getAssets(),fuente);
			txtConteo1.setTypeface(Fuente);
			txtConteo2.setTypeface(Fuente);
			txtConteo3.setTypeface(Fuente);
			txtConteo3_1.setTypeface(Fuente);
			txtConteo3_2.setTypeface(Fuente);
			txtConteo7.setTypeface(Fuente);
			tvDate_ini.setTypeface(Fuente);
			tvDate_fin.setTypeface(Fuente);
		 }
	 
	 /**
	  * Totals each event column over the window. A row adds 1 to the column that holds '1', and
	  * coalesce makes missing values add 0. For example, three sleep rows and one diaper row give
	  * counters 3 and 1, and 0 for the rest.
	  */
	 private void actualizar_contadores(){
		   String dormir  = getString(R.string.cero);
		   String panal   = getString(R.string.cero);
		   String biberon = getString(R.string.cero);
		   String comida  = getString(R.string.cero);
		   String lactar  = getString(R.string.cero);
		   String medicina  = getString(R.string.cero);

		   String fec_ini = tvDate_ini.getText().toString().trim()+" 00:00:00";
			 String fec_fin = tvDate_fin.getText().toString().trim()+" 23:59:59";
		  String condicion_fecha = " where fecha between Datetime('"+fec_ini+"') and Datetime('"+fec_fin+"')"; 
		  // The where clause is the same one the list and the chart use, so all three views always
		  // cover the same rows.
		  Cursor c = db.rawQuery("SELECT sum(coalesce (dormir  ,'0')), sum(coalesce (panal   ,'0')), sum(coalesce (biberon ,'0')), sum(coalesce (comida  ,'0')), sum(coalesce (lactar  ,'0')), sum(coalesce (medicina,'0'))  FROM "+ getString(R.string.tabla1)+ condicion_fecha,null);
		  c.moveToFirst();
		  // With no row in the window every sum is null, and the counters keep cero.
		  if (!c.isNull(0)) {
		  dormir  = c.getString(0);
		  panal   = c.getString(1);
		  biberon = c.getString(2);
		  comida  = c.getString(3);
		  lactar  = c.getString(4);
		  medicina  = c.getString(5);
		  }
		  c.close();

		  txtConteo1.setText(dormir);
		  txtConteo2.setText(panal);
		  txtConteo3.setText(biberon);
		  txtConteo3_1.setText(comida);
		  txtConteo3_2.setText(lactar);
		  txtConteo7.setText(medicina);
		  // Four or more digits, that is 1000 or more, drop these two counters to 70dip.
		  if (txtConteo3_1.getText().length( )>=4) txtConteo3_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
		  if (txtConteo3_2.getText().length( )>=4) txtConteo3_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
	 }
	 
	 public void mostrar_mensaje(String mensaje){
		Toast toast1 = Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_SHORT);
		toast1.setGravity(Gravity.CENTER, 0, 0);
		toast1.show(); 
	 } 
	 
	 /**
	  * Sets the window. The start date comes from tabla2.fecha_inicio, which tabla2 must hold, and
	  * the end date is always today in yyyy-MM-dd form.
	  */
	 public void fijar_fechas_actuales(){
		 
			tvDisplayDate_ini = (TextView) findViewById(R.id.tvDate_ini);
			tvDisplayDate_fin = (TextView) findViewById(R.id.tvDate_fin);
			
			Cursor c1 = db.rawQuery("SELECT fecha_inicio  FROM " + getString(R.string.tabla2),null);
			c1.moveToFirst();
			String fecha_inicio = c1.getString(0);
			c1.close();
			tvDisplayDate_ini.setText(fecha_inicio);
			
			
			final Calendar c = Calendar.getInstance();
			 year  = c.get(Calendar.YEAR);
			 month = c.get(Calendar.MONTH);
			 day   = c.get(Calendar.DAY_OF_MONTH);
			 // Calendar.MONTH counts from 0, so 1 is added. The month and day are padded to two
			 // digits; for example month index 2 and day 7 become "03" and "07".
			 String month1 = String.valueOf(month+1).trim();
			 if (month1.length()==1) month1="0"+month1;
			 String day1 = String.valueOf(day).trim();
			 if (day1.length()==1) day1="0"+day1;
			 
			 tvDisplayDate_fin.setText(
					 new StringBuilder()
					 .append(year).append("-")
					 .append(month1).append("-")
					 .append(day1));
			 
			 // Stores the start date back through SQLite's date(), which keeps it in yyyy-MM-dd
			 // form.
			 db.execSQL("UPDATE " + getString(R.string.tabla2) + "  set fecha_inicio=date('"+tvDisplayDate_ini.getText().toString().trim()+"')");
	 }
	 

		 
		
		 
	 /**
	  * The end dialog is shown first and the start dialog second, so the start picker appears on
	  * top and is answered first. The end picker's listener is the one that refreshes the views.
	  */
	 public void pulsar_boton_fechas(){
		    imgCalendario = (ImageView) findViewById(R.id.imgCalendario);
		    imgCalendario.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	showDialog(DATE_DIALOG_ID_FIN);
		        	showDialog(DATE_DIALOG_ID_INI);
		        }
		      });
	 }
	 
	 @Override
	  protected Dialog onCreateDialog(int id) {
	   switch (id) {
	   case DATE_DIALOG_ID_INI:
	    return new DatePickerDialog(this,datePickerListener_ini, year, month, day);
	   
	   case DATE_DIALOG_ID_FIN:
	    return new DatePickerDialog(this,datePickerListener_fin, year, month, day);
	   }
	   return null;
	  }

	  /**
	   * Updates the start label and tabla2.fecha_inicio only. The list, counters and chart are
	   * rebuilt when the end date is set.
	   */
	  private DatePickerDialog.OnDateSetListener datePickerListener_ini   = new DatePickerDialog.OnDateSetListener() {
	  
	   @Override
	   public void onDateSet(DatePicker view, int selectedYear,
						 int selectedMonth, int selectedDay) {
	    // month now holds the 1-based month from the picker. For example, selectedMonth 0 becomes
	    // 1 and is padded to "01".
	    month = selectedMonth+1;
	    day   = selectedDay;
	    
	    String year1 = String.valueOf(selectedYear);
	    String month1= String.valueOf(month).trim();
	    if (month1.length()==1) month1="0"+month1;
	    String day1  = String.valueOf(day).trim();
	    if (day1.length()==1) day1="0"+day1;
	   
	    
	    tvDisplayDate_ini.setText(year1+"-"+month1+"-"+day1);
	    db.execSQL("UPDATE " + getString(R.string.tabla2) + "  set fecha_inicio=date('"+tvDisplayDate_ini.getText().toString().trim()+"')");
	    
	   }
	  };
	  
	  /**
	   * Saves the end date to tabla2.fecha_fin, then rebuilds the list, counters and chart for the
	   * new window.
	   */
	  private DatePickerDialog.OnDateSetListener datePickerListener_fin   = new DatePickerDialog.OnDateSetListener() {
		   
		   @Override
		   public void onDateSet(DatePicker view, int selectedYear,
							 int selectedMonth, int selectedDay) {
		    month = selectedMonth+1;
		    day   = selectedDay;
		    
		    String year1 = String.valueOf(selectedYear);
		    String month1= String.valueOf(month).trim();
		    if (month1.length()==1) month1="0"+month1;
		    String day1  = String.valueOf(day).trim();
		    if (day1.length()==1) day1="0"+day1;
		   
		    
		    tvDisplayDate_fin.setText(year1+"-"+month1+"-"+day1);
		    db.execSQL("UPDATE " + getString(R.string.tabla2) + "  set fecha_fin=date('"+tvDisplayDate_fin.getText().toString().trim()+"')");
		    rellenar_lista();
			actualizar_contadores();
			graficos();
		    
		   }
		  };
		  
		
	    
	/**
	 * The mail button goes straight to enviar_correo. Any other button opens a dialog asking for a
	 * note, and both answers insert one row for that button's event column with formattedDate.
	 */
	private void introducir_observaciones(final View v,final String formattedDate){
		
		ImageView correo_button = (ImageView) findViewById(R.id.imgPulsar6);
		
		// Views are compared by identity, because findViewById returns the same instance that was
		// passed to pulsar.
		if (correo_button==v){
				enviar_correo();
		}else{
		    
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("");
		alert.setMessage(getString(R.string.pregunta_observacion));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);
		// Yes inserts the typed text as the note. It is passed as a bind argument, so quotes and
		// commas in it are stored as typed.
		alert.setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		  String Observacion = input.getText().toString();
		  
		  ImageView sleep_button  = (ImageView) findViewById(R.id.imgPulsar1);
		  ImageView panal_button  = (ImageView) findViewById(R.id.imgPulsar2);
		  ImageView biberon_button = (ImageView) findViewById(R.id.imgPulsar3);
		  ImageView comida_button = (ImageView) findViewById(R.id.imgPulsar3_1);
		  ImageView lactar_button = (ImageView) findViewById(R.id.imgPulsar3_2);
		  ImageView medicina_button = (ImageView) findViewById(R.id.imgPulsar7);

		  // Each button sets only its own column to '1'. The other event columns stay null, which
		  // coalesce later reads as '2' or '0'.
		  if (sleep_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (dormir,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion}); 
		  if (panal_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (panal,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion});
		  if (biberon_button == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (biberon,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion});
		  if (comida_button  == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (comida,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion});
		  if (lactar_button  == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (lactar ,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion});
		  if (medicina_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (medicina ,fecha,observaciones ) VALUES ('1','" +formattedDate+"',?)", new Object[]{Observacion});


		  // The counters, list and chart are refreshed right away, so the new row shows if its
		  // timestamp falls in the window.
		  mostrar_mensaje(getString(R.string.registro_add));
		  
		  actualizar_contadores();
		  rellenar_lista();
		  graficos();
		  }
		});

		// No inserts the same row with an empty note.
		alert.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {

		  ImageView sleep_button  = (ImageView) findViewById(R.id.imgPulsar1);
		  ImageView panal_button  = (ImageView) findViewById(R.id.imgPulsar2);
		  ImageView biberon_button = (ImageView) findViewById(R.id.imgPulsar3);
		  ImageView comida_button = (ImageView) findViewById(R.id.imgPulsar3_1);
		  ImageView lactar_button = (ImageView) findViewById(R.id.imgPulsar3_2);
		  ImageView medicina_button = (ImageView) findViewById(R.id.imgPulsar7);

		  if (sleep_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (dormir ,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')"); 
		  if (panal_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (panal ,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')");
		  if (biberon_button == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (biberon,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')");
		  if (comida_button  == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (comida ,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')");
		  if (lactar_button  == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (lactar ,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')");
		  if (medicina_button   == v) 
			  db.execSQL("INSERT INTO " + getString(R.string.tabla1)+ " (medicina ,fecha,observaciones ) VALUES ('1','" +formattedDate+"','')");


		  actualizar_contadores();
		  rellenar_lista();
		  graficos();
		  mostrar_mensaje(getString(R.string.registro_add));
		  }
		  });
		alert.show();
		}	
	 }
	
	/**
	 * Takes a complete SQL statement and runs it only when the user confirms. The three views are
	 * then rebuilt.
	 */
	public void Alerta_Borrado(final String Elemento_borrado){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.Borrar_registro));

		alert.setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		  db.execSQL(Elemento_borrado);
		  
		  actualizar_contadores();
		  rellenar_lista();
		  graficos();
		  }
		});

		// Cancelling just closes the dialog and leaves the row in place.
		alert.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		  }
		  });

		alert.show();
		}
	
	/**
	 * Builds one chart point per calendar day in the window that has events. Each visible series
	 * draws that day's total for one event kind.
	 */
	public void graficos(){
		int valor_maximo = 0;
		Integer contador = 0;
		Number[] dormir_lista;
		Number[] panal_lista;
		Number[] biberon_lista;
		Number[] comida_lista;
		Number[] lactar_lista;
		Number[] medicina_lista;

		 String fec_ini = tvDate_ini.getText().toString().trim()+" 00:00:00";
		 String fec_fin = tvDate_fin.getText().toString().trim()+" 23:59:59";
	    String condicion_fecha = " where fecha between Datetime('"+fec_ini+"') and Datetime('"+fec_fin+"')"; 
		// Counts the distinct days in the window, which sizes the point arrays.
		Cursor c = db.rawQuery("SELECT count(*) FROM ( select date(fecha) from " + getString(R.string.tabla1) + condicion_fecha +" group by date (fecha) )",null);
		c.moveToFirst();
		int num_registros = Integer.parseInt(c.getString(0));  
		c.close();
		
		// A single day gets an extra leading point with an empty label and zero values, so each
		// series has two points to draw a line between. For example, one day with 2 sleep events
		// gives arrays of length 2: ("", 0) and then (that day, 2).
		if (num_registros==1){
			num_registros = num_registros+1; 
			fecha_lista_grafico  = new String[num_registros];
			dormir_lista  = new Number[num_registros];
			panal_lista   = new Number[num_registros];
			biberon_lista = new Number[num_registros];
			comida_lista  = new Number[num_registros];
			lactar_lista   = new Number[num_registros];
			medicina_lista   = new Number[num_registros];
			fecha_lista_grafico[contador] = "";
			dormir_lista[contador]  = 0;
			panal_lista[contador]   = 0;
			biberon_lista[contador] = 0;
			comida_lista[contador]  = 0;
			lactar_lista[contador]   = 0;
			medicina_lista[contador]   = 0;
			
			contador++;
		}else{
		    fecha_lista_grafico  = new String[num_registros];
		    dormir_lista  = new Number[num_registros];
		    panal_lista   = new Number[num_registros];
		    biberon_lista = new Number[num_registros];
		    comida_lista  = new Number[num_registros];
		    lactar_lista   = new Number[num_registros];
			medicina_lista   = new Number[num_registros];
		}
		// Groups by day and orders by fecha, so the points run in date order. The loop starts at
		// contador, which is 1 after the padding case.
		c = db.rawQuery("SELECT date(fecha), sum(coalesce (dormir,'0')),sum(coalesce (panal,'0')),sum(coalesce (biberon,'0')),sum(coalesce (comida,'0')),sum(coalesce (lactar,'0')),sum(coalesce (medicina,'0')) FROM "+ getString(R.string.tabla1)+ condicion_fecha + " group by date(fecha)  order by fecha",null);
		
		
				if (c.moveToFirst())
				{
					do
					{
						String fecha_res    = c.getString(0);
						String dormir_res   = c.getString(1);
						String panal_res    = c.getString(2);
						String biberon_res  = c.getString(3);
						String comida_res   = c.getString(4);
						String lactar_res   = c.getString(5);
						String medicina_res   = c.getString(6);

					  
					 // Only series whose flag is on can raise valor_maximo, so hidden series don't
					 // stretch the range.
					 if (Integer.valueOf(dormir_res) > valor_maximo && bolDormir)      valor_maximo = Integer.valueOf(dormir_res);
					 if (Integer.valueOf(panal_res) > valor_maximo && bolPanal )       valor_maximo = Integer.valueOf(panal_res);
					 if (Integer.valueOf(biberon_res) > valor_maximo && bolBiberon )   valor_maximo = Integer.valueOf(biberon_res);
					 if (Integer.valueOf(comida_res) > valor_maximo && bolComida )     valor_maximo = Integer.valueOf(comida_res);
					 if (Integer.valueOf(lactar_res) > valor_maximo && bolLactancia )  valor_maximo = Integer.valueOf(lactar_res);
					  if (Integer.valueOf(medicina_res) > valor_maximo && bolmedicina )  valor_maximo = Integer.valueOf(medicina_res);

					 fecha_lista_grafico[contador] = fecha_res;
					  
					 dormir_lista[contador]=Integer.valueOf(dormir_res);
					 panal_lista[contador]=Integer.valueOf(panal_res);
					 biberon_lista[contador]=Integer.valueOf(biberon_res);
					 comida_lista[contador]=Integer.valueOf(comida_res);
					 lactar_lista[contador]=Integer.valueOf(lactar_res);
					  medicina_lista[contador]=Integer.valueOf(medicina_res);

					 contador++;
					} while(c.moveToNext());
				}
				c.close();
		
		plot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
		// The old series are removed before re-adding, so each call fully replaces the chart.
		plot.clear();
 		plot.redraw();
 		plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
		if (bolDormir){
			// Y_VALS_ONLY makes each point's x its array index. GraphXLabelFormat turns that index
			// back into the day label.
			XYSeries series1 = new SimpleXYSeries(Arrays.asList(dormir_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.dormir));
			LineAndPointFormatter series1Format = new LineAndPointFormatter();
			series1Format.setPointLabelFormatter(new PointLabelFormatter());
			series1Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf1);
			plot.addSeries(series1, series1Format);
		}
		if (bolPanal){
			XYSeries series2 = new SimpleXYSeries(Arrays.asList(panal_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.panal));
			LineAndPointFormatter  series2Format = new LineAndPointFormatter();
			series2Format.setPointLabelFormatter(new PointLabelFormatter());
			series2Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf2);
			plot.addSeries(series2, series2Format);
		}
		if (bolBiberon){
			XYSeries series3 = new SimpleXYSeries(Arrays.asList(biberon_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.biberon));
			LineAndPointFormatter series3Format = new LineAndPointFormatter();
			series3Format.setPointLabelFormatter(new PointLabelFormatter());
			series3Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf3);
			plot.addSeries(series3, series3Format);
		}
		if (bolComida){
			XYSeries series4 = new SimpleXYSeries(Arrays.asList(comida_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.comida));
			LineAndPointFormatter series4Format = new LineAndPointFormatter();
			series4Format.setPointLabelFormatter(new PointLabelFormatter());
			series4Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf4);
			plot.addSeries(series4, series4Format);
		}
		if (bolLactancia){
			XYSeries series5 = new SimpleXYSeries(Arrays.asList(lactar_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.lactar));
			LineAndPointFormatter series5Format = new LineAndPointFormatter();
			series5Format.setPointLabelFormatter(new PointLabelFormatter());
			series5Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf5);
			plot.addSeries(series5, series5Format);
		}
		if (bolmedicina){
			XYSeries series6 = new SimpleXYSeries(Arrays.asList(medicina_lista),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, getString(R.string.medicina));
			LineAndPointFormatter series6Format = new LineAndPointFormatter();
			series6Format.setPointLabelFormatter(new PointLabelFormatter());
			series6Format.configure(getApplicationContext(),R.xml.line_point_formatter_with_plf6);
			plot.addSeries(series6, series6Format);
		}


 		// Removes the legend, the axis titles and the plot title from the layout, leaving only the
 		// graph.
 		plot.getLayoutManager().remove(plot.getLegendWidget());
 		plot.getLayoutManager().remove(plot.getDomainLabelWidget());
 		plot.getLayoutManager().remove(plot.getRangeLabelWidget());
 		plot.getLayoutManager().remove(plot.getTitleWidget());
 		plot.setRangeValueFormat(new DecimalFormat("0"));
 		plot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat());
 		// More than 7 days subdivides the domain into num_registros/3 steps; for example, 12 days
 		// gives 4. Otherwise there is one step per point, which is 2 in the single-day case.
 		if  (num_registros>7)
 			plot.setDomainStep(XYStepMode.SUBDIVIDE, num_registros/3);  
 		else
 			plot.setDomainStep(XYStepMode.SUBDIVIDE, num_registros);
 		// The number of range steps is one more than the highest visible daily total, for example
 		// 4 for a maximum of 3. The format above prints whole numbers.
 		plot.setRangeStepValue(valor_maximo+1);
	 }
	
	/**
	 * Each checkbox turns its own series flag on or off to match its checked state, then redraws
	 * the chart. The list and counters are not affected.
	 */
	public void Checkboxs(CheckBox casilla){
		 casilla.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	        
	    	   if (((CheckBox) v).isChecked()) {
	    		   CheckBox chkdormir    = (CheckBox) findViewById(R.id.chkdormir);
	    		   CheckBox chkpanal     = (CheckBox) findViewById(R.id.chkpanal);
	    		   CheckBox chkbiberon   = (CheckBox) findViewById(R.id.chkbiberon);
	    		   CheckBox chkcomida    = (CheckBox) findViewById(R.id.chkcomida);
	    		   CheckBox chklactar    = (CheckBox) findViewById(R.id.chklactar);
				   CheckBox chkmedicina    = (CheckBox) findViewById(R.id.chkmedicina);

	    		   if (chkdormir   == v) bolDormir    = true;
	    		   if (chkpanal    == v) bolPanal     = true;
	    		   if (chkbiberon  == v) bolBiberon   = true;
	    		   if (chkcomida   == v) bolComida    = true;
	    		   if (chklactar   == v) bolLactancia = true;
				   if (chkmedicina   == v) bolmedicina = true;
	    		   
	    	   } else {
	    		   
	    		   CheckBox chkdormir    = (CheckBox) findViewById(R.id.chkdormir);
	    		   CheckBox chkpanal     = (CheckBox) findViewById(R.id.chkpanal);
	    		   CheckBox chkbiberon   = (CheckBox) findViewById(R.id.chkbiberon);
	    		   CheckBox chkcomida    = (CheckBox) findViewById(R.id.chkcomida);
	    		   CheckBox chklactar    = (CheckBox) findViewById(R.id.chklactar);
				   CheckBox chkmedicina    = (CheckBox) findViewById(R.id.chkmedicina);

	    		   if (chkdormir   == v) bolDormir    = false;
	    		   if (chkpanal    == v) bolPanal     = false;
	    		   if (chkbiberon  == v) bolBiberon   = false;
	    		   if (chkcomida   == v) bolComida    = false;
	    		   if (chklactar   == v) bolLactancia = false;
				   if (chkmedicina   == v) bolmedicina = false;

	    	   }
	    	   graficos();
	      
	    	  }
	    	 });
		 }
	
	
	 /**
	  * Builds a CSV of the window's rows and a PNG of the current chart, writes both to the folder
	  * escribir_fichero uses, and offers them through a send-multiple chooser.
	  */
	 public void enviar_correo(){
		 String cadena = "";
		 String fec_ini = tvDate_ini.getText().toString().trim()+" 00:00:00";
		 String fec_fin = tvDate_fin.getText().toString().trim()+" 23:59:59";
		 String literal_fechas = tvDate_ini.getText().toString().trim()+"-"+tvDate_fin.getText().toString().trim(); 
		 String condicion_fecha = " where fecha between Datetime('"+fec_ini+"') and Datetime('"+fec_fin+"')"; 
		 // The CASE returns the name of the first event column equal to '1', in the same order as
		 // the icon checks in rellenar_lista. Each CSV line is then fecha, event name and
		 // observaciones, quoted with its quotes doubled so commas and line breaks stay in it.
		 Cursor c = db.rawQuery("select fecha, "+
				 				    "case when coalesce (trim(dormir),'2')='1' " + " THEN '"+getString(R.string.dormir)+"'"+
		 				                       " when coalesce (trim(panal),'2') ='1' " + " THEN '"+getString(R.string.panal)+"'"+
		 				                       " when coalesce (trim(biberon),'2')='1'" + " THEN '"+getString(R.string.biberon)+"'"+
		 				                       " when coalesce (trim(comida),'2')='1' " + " THEN '"+getString(R.string.comida)+"'"+
		 				                       " when coalesce (trim(lactar),'2')='1' " + " THEN '"+getString(R.string.lactar)+"'"+
		 				                   " when coalesce (trim(medicina),'2')='1' " + " THEN '"+getString(R.string.medicina)+"'"+
		 				                   "end, "+
						               "observaciones from " + getString(R.string.tabla1)+ condicion_fecha,null);
		 if (c.moveToFirst())
			{
				 do
				 {
				  // For example, a note reading say "hi" becomes "say ""hi""" inside the field. A
				  // null note is written as the text null.
				  cadena = cadena+c.getString(0)+","+c.getString(1)+",\""+String.valueOf(c.getString(2)).replace("\"", "\"\"") +"\"\n";
				 } while(c.moveToNext());
			}
		 c.close();
		 // The CSV is written before the intent is built so the file exists when it is attached.
		 // If it or the image can't be written, a message is shown and no mail is sent.
		 if (!escribir_fichero(getString(R.string.fichero_csv), cadena)) return;
		 
		 // The same folder escribir_fichero writes to, so the CSV path here matches the file just
		 // written.
		 File ruta_sd = new File(Environment.getExternalStorageDirectory() +getString(R.string.Directorio_ficheros));
		 File fichero_jpg = new File (ruta_sd, getString(R.string.fichero_jpg));
		 File fichero_csv = new File (ruta_sd, getString(R.string.fichero_csv));
			
		 // The chart is laid out at 1280 by 720 before the capture, so the drawing cache, and the
		 // saved image, have that size.
		 plot.layout(0, 0, 1280, 720);
		 plot.setDrawingCacheEnabled(true);
		 plot.buildDrawingCache(true);
		 // The cache bitmap is copied before the cache is switched off, because turning it off
		 // releases the cached bitmap.
		 Bitmap b = Bitmap.createBitmap(plot.getDrawingCache());
		 plot.redraw();
		 ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 // PNG is lossless, so the quality value 0 has no effect.
		 b.compress(CompressFormat.PNG, 0, bos);
		 byte[] bitmapdata = bos.toByteArray();
		 plot.setDrawingCacheEnabled(false);
		
		 
		 FileOutputStream fos;
		 try {
	        // If the image can't be written, a message is shown and no mail is sent.
	        fos = new FileOutputStream(fichero_jpg);
	        try {
	        	fos.write(bitmapdata);
	        } finally {
	        	fos.close();
	        }
		    } catch (IOException e) {
		    	mostrar_mensaje(getString(R.string.error_fichero));
		    	return;
		    }

		 // Two attachments, the CSV first and then the image, are passed as file Uris in
		 // EXTRA_STREAM.
		 Intent em = new Intent(Intent.ACTION_SEND_MULTIPLE);
		 em.setType("plain/text");
		 em.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.correo_asunto)+" "+literal_fechas);
		 em.putExtra(Intent.EXTRA_TEXT, getString(R.string.correo_cuerpo)+" "+literal_fechas+"\n");
		 
		 ArrayList<Uri> uris = new ArrayList<Uri>();
		 uris.add(Uri.fromFile(fichero_csv));
		 uris.add(Uri.fromFile(fichero_jpg));
		 em.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		 
		
		
		 // A chooser lets the user pick any app that handles the send intent.
		 startActivity(Intent.createChooser(em, "Enviar correo electrónico"));
		 
	 }
	 /**
	  * Maps chart x values to day labels. An x value is rounded to the nearest index into
	  * fecha_lista_grafico; for example, 1.0 gives the label at index 1. Parsing does the reverse
	  * lookup and returns -1 for an unknown label.
	  */
	 class GraphXLabelFormat extends Format {
		 private static final long serialVersionUID = 1L;

		 @Override
		 public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		 float parsedFloat = Float.parseFloat(obj.toString());
		 int parsedInt = Math.round(parsedFloat);
		 String labelString = fecha_lista_grafico[parsedInt];
		 toAppendTo.append(labelString);
		 return toAppendTo;
		 }
		 @Override
		 public Object parseObject(String string, ParsePosition position) {
		 return Arrays.asList(fecha_lista_grafico).indexOf(string);
		 } 

	 }
	 
	 public void pulsar_ayuda(ImageView but){
		    but.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {            
		            // Opens the help screen.
		            cambiar_Actividad(activity_ayuda.class);
		        }
		    });
		 }
		
		 public void cambiar_Actividad(Class<?> actividad) {
			    Intent act = new Intent(getBaseContext(), actividad);
			    // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task is
			    // brought forward and anything above it is closed.
			    act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    startActivity(act);
		 }
		
		 /**
		  * Writes the text to the named file in the app's external-storage folder, creating the
		  * folder if it is missing. Any failure shows the error message and returns false.
		  */
		 public boolean escribir_fichero(String fichero, String cadena){
			File ruta_sd = new File(Environment.getExternalStorageDirectory() +getString(R.string.Directorio_ficheros));
			if (!ruta_sd.exists( ))
			{
				ruta_sd.mkdirs();
			}
			File f = new File(ruta_sd.getAbsolutePath(),fichero);
			try
			{
				OutputStreamWriter fout=
						new OutputStreamWriter(
								new FileOutputStream(f));
				try {
					fout.write(cadena);
				} finally {
					fout.close();
				}
			}
			catch (Exception ex)
			{
				mostrar_mensaje(getString(R.string.error_fichero));
				return false;
			}
			return true;
		 }
		 
		 
		    /**
		     * Creates the banner in code, adds it to the adLayout container and requests an ad.
		     * onResume, onPause and onDestroy rely on adView existing after this call.
		     */
		    public void publicidad(){
		    	// Añadir la publicidad
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

					LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
					layout.addView(adView);

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
			 }

			 
			

	 /**
	  * Despite its name, the parameter is the row ID, not a list position. The row is looked up
	  * within the current window; if it isn't found the fields start empty.
	  */
	 private void  menu_emergente(final int posicion){

		  String fec_ini = tvDate_ini.getText().toString().trim()+" 00:00:00";
		  String fec_fin = tvDate_fin.getText().toString().trim()+" 23:59:59";
		  String condicion_fecha = " where fecha between Datetime('"+fec_ini+"') and Datetime('"+fec_fin+"')"; 
		  
		    String Fecha_popup = "";
		  String Obser_popup ="";

		  Cursor c = db.rawQuery("select fecha, observaciones from "+getString(R.string.tabla1)+condicion_fecha+"and id= "+ posicion,null);
		  if (c.moveToFirst())
			{
				 do
				 {
					Fecha_popup =   c.getString(0);
					// Single quotes are removed because the update below places the note inside a
					// quoted SQL literal.
					Obser_popup  = c.getString(1).replace("'","");
				
				 } while(c.moveToNext());
			}  
		  c.close();
         LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup);      
         LayoutInflater layoutInflater   = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
         // The popup layout is inflated into the popup container.
         View   layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
         
         final PopupWindow popup= new PopupWindow(MainActivity.this);
         popup.setContentView(layout);
         popup.setWidth(LayoutParams.WRAP_CONTENT);
         popup.setHeight(LayoutParams.WRAP_CONTENT);
         // Focusable, so the two EditTexts inside the popup can take keyboard input.
         popup.setFocusable(true);
         
         final EditText edtFecha =(EditText) popup.getContentView().findViewById(R.id.TextView1);
         final EditText edtObser =(EditText) popup.getContentView().findViewById(R.id.TextView2);
         TextView txtFecha =(TextView) popup.getContentView().findViewById(R.id.TextView4);
         TextView txtObser =(TextView) popup.getContentView().findViewById(R.id.TextView3);
         Button close = (Button) layout.findViewById(R.id.close);
         Button update = (Button) layout.findViewById(R.id.Update);
         
         Typeface Fuente = Typeface.createFromAsset(getAssets(),getString(R.string.fuente));
         edtFecha.setTypeface(Fuente);
         edtObser.setTypeface(Fuente);
         
         txtObser.setTypeface(Fuente);
         txtFecha.setTypeface(Fuente);
         close.setTypeface(Fuente);
         update.setTypeface(Fuente);
         
         popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
         edtFecha.setText(Fecha_popup.trim());
         edtObser.setText(Obser_popup.trim());
         
         close.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				popup.dismiss();

  			}
  		});
         
         update.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				final EditText edtFecha =(EditText) popup.getContentView().findViewById(R.id.TextView1);
 		         final EditText edtObser =(EditText) popup.getContentView().findViewById(R.id.TextView2);
 		         // Only a timestamp in the yyyy-MM-dd HH:mm:ss form is saved. This keeps fecha
 		         // comparable by the Datetime window filters and the date() grouping. A rejected
 		         // value leaves the popup open with a message.
 		         if (validar_fecha(edtFecha.getText().toString())==true){
 		        	db.execSQL("UPDATE " + getString(R.string.tabla1) + " SET fecha='"+edtFecha.getText().toString()+"', observaciones='"+edtObser.getText().toString().replace("'","")+"'where id="+posicion);
 		         
 		        	mostrar_mensaje(getString(R.string.Registro_actualizado));

 		   		    actualizar_contadores();
 		   		    rellenar_lista();
 		   		    graficos();
 		   		    popup.dismiss();
 		         }else{
 		        	mostrar_mensaje(getString(R.string.Fecha_incorrecta));

 		         }
 			}
 		});
	 }// fin menu emergente
	 
	 /**
	  * Static, and uses the default locale.
	  */
	 public static boolean validar_fecha(String fecha){
		boolean valida = false;
		SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()); 
        
		// The trimmed text must be exactly as long as the pattern, which is 19 characters for
		// "yyyy-MM-dd HH:mm:ss", and must read back unchanged when the parsed date is formatted.
		// This rejects one-digit fields and trailing text that parse would otherwise ignore.
		// Non-lenient parsing also rejects values such as month 13 or hour 25.
		if(fecha.trim().length()==formatoFecha.toPattern().length()){// si la longitud no es la esperada no seguimos intentando parsear la fecha
		formatoFecha.setLenient(false);
	     
	    try{
	    	valida = formatoFecha.format(formatoFecha.parse(fecha)).equals(fecha);
	    }catch(ParseException e){
	 
	    }
		}
	    		
		return valida;
	 }
	 
	 /**
	  * Adds a column of the given type to tabla1. Any error, such as the column already existing,
	  * is ignored.
	  */
	 private void mas_campos(String campo,String tipo){
			try{
                db.execSQL("ALTER TABLE " + getString(R.string.tabla1) +" ADD "+campo+" "+tipo);
	     	}catch (Exception e) {
		      }
		}
}
