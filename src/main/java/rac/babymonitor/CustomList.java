/*
 * Binds each text to a lista_fila row, setting it in fuente with the icon at the same position of
 * imageId.
 */
package rac.babymonitor;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter of the list tab: each row shows its kind's icon and its text in the app's font.
 */
public class CustomList extends ArrayAdapter<String> {
	private final Activity contexto;
	private final Integer[] imageId;
	private final Typeface fuente;

	public CustomList(Activity contexto, String[] textos, Integer[] imageId, Typeface fuente) {
		super(contexto, R.layout.lista_fila, textos);
		this.contexto = contexto;
		this.imageId = imageId;
		this.fuente = fuente;
	}

	@Override
	public View getView(int posicion, View fila, ViewGroup parent) {
		// Only a null row is inflated; a row the list recycles is refilled as is.
		if (fila == null) fila = contexto.getLayoutInflater().inflate(R.layout.lista_fila, parent, false);
		TextView txtTexto = (TextView) fila.findViewById(R.id.txt);
		ImageView imgIcono = (ImageView) fila.findViewById(R.id.img);
		txtTexto.setText(getItem(posicion));
		txtTexto.setTypeface(fuente);
		// imageId is indexed in step with the texts, so it needs an entry for every position.
		imgIcono.setImageResource(imageId[posicion]);
		return fila;
	}
}
