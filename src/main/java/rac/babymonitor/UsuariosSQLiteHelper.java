package rac.babymonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates the app's database: tabla1 holds one row per event, tabla2 the single row of settings
 * (the last tab and the date range) that MainActivity reads as soon as it opens the database.
 */
public class UsuariosSQLiteHelper extends SQLiteOpenHelper {
	private final Context contexto;

	public UsuariosSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		this.contexto = contexto;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each event sets its own column to '1' and leaves the others null. fecha is the
		// yyyy-MM-dd HH:mm:ss text the range queries compare. medicina is added by mas_campos.
		db.execSQL("CREATE TABLE " + contexto.getString(R.string.tabla1)
				+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT, dormir INTEGER, panal INTEGER, biberon INTEGER,"
				+ " comida INTEGER, lactar INTEGER, fecha TEXT, observaciones TEXT)");
		db.execSQL("CREATE TABLE " + contexto.getString(R.string.tabla2)
				+ " (Pagina INTEGER, fecha_inicio TEXT, fecha_fin TEXT)");
		String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
		db.execSQL("INSERT INTO " + contexto.getString(R.string.tabla2)
				+ " (Pagina, fecha_inicio) VALUES (?, ?)", new Object[]{0, hoy});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
	}
}
