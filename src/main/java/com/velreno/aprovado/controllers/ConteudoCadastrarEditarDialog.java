/*
 * Builds the dialog that creates or edits a Conteudo. It has a name field and a color picked
 * through red, green and blue seek bars, seven preset swatches, or a tap on the preview for a
 * random palette color. Arguments fill the title, id, name, color and editing flag, and the chosen
 * color is previewed as a circle drawn on a SurfaceView. Both buttons put the Conteudo into the
 * hosting activity's intent and report RESULT_OK or RESULT_CANCELED. The result goes to the target
 * fragment when one is set, otherwise to the activity when it implements
 * DialogInterface.OnClickListener.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Conteudo;

import java.util.Random;

public class ConteudoCadastrarEditarDialog extends DialogFragment implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    /**
     * Argument and extra keys: callers pass TITULO and the CONTEUDO_ values in the arguments, and
     * the result comes back under CONTEUDO_SELECIONADO.
     */
    public static final String TITULO = "TituloCadastrarEditarDialogFragment";
    public static final String CONTEUDO_ID = "ConteudoIdConteudoCadastrarEditarDialogFragment";
    public static final String CONTEUDO_NOME = "ConteudoNomeConteudoCadastrarEditarDialogFragment";
    public static final String CONTEUDO_COR = "ConteudoCorConteudoCadastrarEditarDialogFragment";
    public static final String CONTEUDO_SELECIONADO = "ConteudoSelecionadoConteudoCadastrarEditarDialogFragment";
    public static final String CONTEUDO_IS_EDITANDO = "ConteudoIsEditandoConteudoCadastrarEditarDialogFragment";

    /**
     * Set in onAttach only when the activity implements the interface; used only when no target
     * fragment is set.
     */
    private DialogInterface.OnClickListener listener;
    private Conteudo conteudo;
    private EditText txtNome;
    private String titulo;
    private SurfaceView surface;
    private Paint paint;
    /**
     * Their positions are the color's channels; getColor reads all three to build the current
     * color.
     */
    private SeekBar skAzul, skVerde, skVermelho;
    private View vwTela;
    private TextView tvCorVermelha, tvCorAzul, tvCorVerde, tvCorAmarela, tvCorRoxa, tvCorLaranja, tvCorCinza;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        paint = new Paint();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMaterialTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        vwTela = inflater.inflate(R.layout.conteudo_cadasteditar_dialog, null);

        txtNome = vwTela.findViewById(R.id.txtNome);
        surface = (SurfaceView) vwTela.findViewById(R.id.svCor);

        SurfaceHolder surfaceHolder = surface.getHolder();

        skAzul = (SeekBar)vwTela.findViewById(R.id.skAzul);
        skVerde = (SeekBar)vwTela.findViewById(R.id.skVerde);
        skVermelho = (SeekBar)vwTela.findViewById(R.id.skVermelho);

        tvCorVermelha = vwTela.findViewById(R.id.tvCorVermelha);
        tvCorAzul = vwTela.findViewById(R.id.tvCorAzul);
        tvCorVerde = vwTela.findViewById(R.id.tvCorVerde);
        tvCorAmarela = vwTela.findViewById(R.id.tvCorAmarela);
        tvCorRoxa = vwTela.findViewById(R.id.tvCorRoxa);
        tvCorLaranja = vwTela.findViewById(R.id.tvCorLaranja);
        tvCorCinza = vwTela.findViewById(R.id.tvCorCinza);

        conteudo = new Conteudo();

        titulo = getString(R.string.conteudos);
        String botao_cancelar = getString(R.string.botao_cancelar);
        String botao_excluir = botao_cancelar;

        if (getArguments() != null) {

            if(getArguments().containsKey(TITULO))
                titulo = getArguments().getString(TITULO);

            if(getArguments().containsKey(CONTEUDO_ID))
                conteudo.setId(getArguments().getLong(CONTEUDO_ID));

            // The incoming name is also kept as nomeAntigo, so after the user edits it, both the
            // new and the former name travel with the result.
            if(getArguments().containsKey(CONTEUDO_NOME)) {
                conteudo.setNome(getArguments().getString(CONTEUDO_NOME));
                conteudo.setNomeAntigo(conteudo.getNome());
            }

            if(getArguments().containsKey(CONTEUDO_IS_EDITANDO))
                conteudo.setIsEditando(getArguments().getBoolean(CONTEUDO_IS_EDITANDO));

            if(getArguments().containsKey(CONTEUDO_COR))
                conteudo.setCor(getArguments().getString(CONTEUDO_COR));
        }

        // When editing, the negative button carries the delete label instead of cancel; it still
        // reports RESULT_CANCELED.
        if(conteudo.getIsEditando()){
            botao_excluir = getString(R.string.botao_excluir);
            botao_cancelar = botao_excluir;
        }

        builder.setView(vwTela)
                .setTitle(titulo)
                .setPositiveButton(R.string.botao_salvar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Activity activity = getActivity();
                        // The activity's own intent carries the result, which lets the listener
                        // path read CONTEUDO_SELECIONADO from it, since listener.onClick receives
                        // only the result code.
                        Intent returnIntent = activity.getIntent();
                        conteudo.setNome(txtNome.getText().toString().trim().replace(System.getProperty("line.separator"),""));// comando para remover quebra de linha

                        // Alpha is masked off before formatting: rgb(255, 128, 0) is 0xFFFF8000,
                        // and 0xFFFF8000 & 0xFFFFFF formats as "#FF8000".
                        conteudo.setCor(String.format("#%06X", (0xFFFFFF & getColor())));

                        returnIntent.putExtra(ConteudoCadastrarEditarDialog.CONTEUDO_SELECIONADO, conteudo);
                        // A target fragment takes precedence over the activity listener; with
                        // neither, nothing is reported.
                        if(getTargetFragment() != null)
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                        else if(listener != null)
                            listener.onClick(getDialog(), Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(botao_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Activity activity = getActivity();
                        Intent returnIntent = activity.getIntent();

                        // The Conteudo carries the loaded name; its color is the loaded one unless
                        // a swatch or a random tap already changed it.
                        returnIntent.putExtra(ConteudoCadastrarEditarDialog.CONTEUDO_SELECIONADO, conteudo);
                        if(getTargetFragment() != null)
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, returnIntent);
                        else if(listener != null)
                            listener.onClick(getDialog(), Activity.RESULT_CANCELED);
                    }
                });

        // A SurfaceView normally sits behind its window; putting it on top with a transparent
        // format lets the preview show inside the dialog.
        surface.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        surfaceHolder.addCallback(this);

        skAzul.setOnSeekBarChangeListener(this);
        skVerde.setOnSeekBarChangeListener(this);
        skVermelho.setOnSeekBarChangeListener(this);

        // Keeps any error already on the field across setText by restoring it right after the name
        // is filled in.
        if(conteudo.getNome().length() > 0){
            String erroTxtNome = txtNome.getError() != null ? txtNome.getError().toString() : null;
            txtNome.setText(conteudo.getNome());
            txtNome.setError(erroTxtNome);
        }

        int cor;
        Random r = new Random();

        // A missing, empty or unparseable stored color falls back to a random palette entry;
        // nextInt(50) needs UtilitarioAplicacao.Cores to hold at least 50 entries.
        if(conteudo.getCor() != null && conteudo.getCor().length() > 0) {
            try {
                cor = Color.parseColor(conteudo.getCor());
            }catch (Exception e){
                cor = Color.parseColor(UtilitarioAplicacao.Cores[r.nextInt(50)]);
            }
        }else {
            cor = Color.parseColor(UtilitarioAplicacao.Cores[r.nextInt(50)]);
        }

        // These programmatic calls arrive with fromUser false, so nothing is drawn yet; the first
        // drawing happens in surfaceCreated.
        skAzul.setProgress(Color.blue(cor));
        skVerde.setProgress(Color.green(cor));
        skVermelho.setProgress(Color.red(cor));

        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random = new Random();
                String cor = UtilitarioAplicacao.Cores[random.nextInt(50)];
                atualizarCorDosComponentes(Color.parseColor(cor));
            }
        });
        tvCorVermelha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_vermelho));
            }
        });
        tvCorAzul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_azul));
            }
        });
        tvCorVerde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_verde));
            }
        });
        tvCorAmarela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_amarelo));
            }
        });
        tvCorRoxa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_roxo));
            }
        });
        tvCorLaranja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_laranja));
            }
        });
        tvCorCinza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_cinza));
            }
        });

        builder.setTitle(titulo);

        return builder.create();
    }

    /**
     * Sets the bars to the given color, writes it into the Conteudo and redraws. The redraw is
     * explicit because setProgress calls report fromUser false, and onProgressChanged skips them.
     */
    private void atualizarCorDosComponentes(int cor){

        skAzul.setProgress(Color.blue(cor));
        skVerde.setProgress(Color.green(cor));
        skVermelho.setProgress(Color.red(cor));

        // getColor now reads the new bar positions, so this stores the given color without its
        // alpha.
        conteudo.setCor(String.format("#%06X", (0xFFFFFF & getColor())));

        alterarCor();
    }

    /**
     * Fills the whole surface with the highlight background, then draws the current color as a
     * circle. Any failure, such as lockCanvas returning null before the surface is ready, skips
     * the draw.
     */
    public void alterarCor(){

        try {
            // Width over 2.1 gives a circle slightly narrower than the surface: a 210 px wide
            // surface gives radius 100, centred at (100, 100), so it spans 0 to 200 px.
            float radius = (float) (surface.getWidth() / 2.1);

            Canvas canvas = surface.getHolder().lockCanvas();

            // limpa a tela
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.fundoTelaDestaque));
            canvas.drawPaint(paint);

            paint.setColor(getColor());

            canvas.drawCircle(radius, radius, radius, paint);

            surface.getHolder().unlockCanvasAndPost(canvas);
        }catch (Exception e){

        }
    }

    /**
     * Builds an opaque color from the three bars, in the order red, green, blue.
     */
    int getColor(){
        return Color.rgb(skVermelho.getProgress(), skVerde.getProgress(), skAzul.getProgress());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Draws the first preview only once the surface can accept a canvas.
        if (!surface.getHolder().getSurface().isValid()) {
            return;
        }

        alterarCor();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic changes; atualizarCorDosComponentes redraws on its own.
        if (!fromUser) {
            return;
        }

        // Moving a bar clears the name field's error.
        txtNome.setError(null);

        alterarCor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof DialogInterface.OnClickListener) {
            listener = (DialogInterface.OnClickListener) activity;
        }
    }
}
