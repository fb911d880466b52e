package com.valravex.app.ui.chats;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valravex.app.R;
import com.valravex.app.model.Icon;
import com.torravio.android.utils.listeners.SimpleTextWatcher;

/**
 * Clase auxiliar para facilitar el uso de un EditText que pueda contener iconos. Automáticamente se limitará
 * la cantidad de caracteres que se puedan introducir.
 *
 * Además existirá un método para obtener la representación idónea del texto para mandar al servidor, así como
 * métodos para añadir iconos al texto.
 * <p/>
 */
public class IconifiedEditText extends EditText {

    private MessageTransformer mMessageTransformer = new MessageTransformer();
    private MessageSpanGenerator mMessageGenerator;

    public IconifiedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        int iconSize = (getResources() != null) ? getResources().getDimensionPixelSize(R
                .dimen.edit_text_icon_size) : 0;

        // The limiter filters every input, so the length cap applies to typing and pasted text
        // alike.
        setFilters(new InputFilter[]{new MessageLimiter()});
        mMessageGenerator = new MessageSpanGenerator(this, iconSize);

        setTextChangedListener();
    }

    /**
     * Establece el listener para detectar los cambios de texto
     */
    private void setTextChangedListener() {
        this.addTextChangedListener(new SimpleTextWatcher() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change is passed on so icon spans stay in line with the text.
                mMessageGenerator.notifyChanges();
            }
        });
    }

    /**
     * Devuelve el texto exacto para guardar en el mensaje
     *
     * @return el texto con el formato definido
     */
    public String getStringText() {
        // Converts the visual text to the server format before it is sent.
        return mMessageTransformer.convertFromVisualToServerText(mMessageGenerator
                .generateVisualMessage());
    }

    /**
     * Añade un icono al final de la cadena actual
     *
     * @param icon el tipo de icono a añadir
     */
    public void addIcon(Icon icon) {
        mMessageGenerator.appendIcon(icon);
    }

    /**
     * Delega en el generador de spans la sustitución por el icono indicado
     *
     * @param icon el tipo de icono a añadir
     */
    public void replaceWithIcon(Icon icon) {
        mMessageGenerator.replaceWithIcon(icon);
    }

    /**
     * Simula la pulsación de la tecla de borrar.
     */
    public void performBackPressed() {
        // Sends only a key-down event, so one deletion runs as if delete were pressed.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Se quiere realizar una mezcla de dos mensajes.
     * @param message el string con los iconos del mensaje a añadir
     */
    public void mergeMessages(String message) {
        // The current marker is passed on so the merged icons continue from it rather than clash
        // with icons already in the text.
        int currentIconMarker = mMessageGenerator.getCurrentIconMarker();

        VisualMessage transformed = mMessageTransformer.convertFromServerToVisualText(message,
                currentIconMarker);

        mMessageGenerator.appendMessage(transformed);
    }

    public void clear() {
        setText("");
        // Generator state is reset along with the text so old icons are not carried over.
        mMessageGenerator.clear();
    }

}
