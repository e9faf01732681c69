package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velreno.aprovado.R;

public class MetaDiariaGrafico extends RelativeLayout {
    /* Princ Variaveis */
    private ImageView graficoMetaDiaria;
    /* View usada */
    private View vwTela;

    public MetaDiariaGrafico(Context context) {
        super(context);
        init();
    }

    public MetaDiariaGrafico(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetaDiariaGrafico(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /* Função para iniciar a página */
    private void init() {
        /* Carrega a página */
        vwTela = inflate(getContext(), R.layout.meta_diaria_grafico, this);

        graficoMetaDiaria = vwTela.findViewById(R.id.graficoMetaDiaria);

        // At init, the chart is always drawn at 100%.
        Bitmap graph = gerandoGraficoMetaDiaria(100);
        graficoMetaDiaria.setImageBitmap(graph);

    }

    /**
     * Interpola a cor entre vermelho, amarelo e verde conforme o percentual.
     */
    private int gerarCor(int percentual) {
        // percentual 0 = vermelho, 50 = amarelo, 100 = verde

        String vermelho = "#FFF75656";
        String amarelo = "#FFE6FF00";
        String verde = "#FF93cf8d";

        int corVermelho = Color.parseColor(vermelho);
        int corAmarelo = Color.parseColor(amarelo);
        int corVerde = Color.parseColor(verde);

        int corInicio = corVermelho;
        int corFinal = corAmarelo;
        // Two linear segments: 0–50 goes from red to yellow, and 51–100 goes from yellow to green.
        // For example, 75 gives a factor of (75−50)/50 = 0.5, halfway between yellow and green.
        float fatorPercentualCor = percentual / 50f;
        if (percentual > 50) {
            corInicio = corAmarelo;
            corFinal = corVerde;
            fatorPercentualCor = (percentual - 50f) / 50f;
        }
        int red = Math.round(Color.red(corInicio) + (Color.red(corFinal) - Color.red(corInicio)) * fatorPercentualCor);
        int green = Math.round(Color.green(corInicio) + (Color.green(corFinal) - Color.green(corInicio)) * fatorPercentualCor);
        int blue = Math.round(Color.blue(corInicio) + (Color.blue(corFinal) - Color.blue(corInicio)) * fatorPercentualCor);
        int razao = Color.rgb(red, green, blue);
        return razao;
    }

    /**
     * Desenha o Gráfico de objetivos de questões
     */
    private Bitmap gerandoGraficoMetaDiaria(int porcentagemObjetivo) {
        Context contexto = getContext();
        float escala = contexto.getResources().getDisplayMetrics().density;
        // The dimension is in pixels, and dividing by density gives the bitmap side length. For
        // example, 300 px at density 2.0 gives 150, so the bitmap is 150×150.
        float tamanhoDpiReferencia = contexto.getResources().getDimension(R.dimen.grafico_donut_tamanho) / escala;
        int tamanhoDpi = (int) tamanhoDpiReferencia;
        Paint pincel1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        pincel1.setStrokeWidth(30);
        pincel1.setStyle(Paint.Style.STROKE);
        pincel1.setStrokeCap(Paint.Cap.ROUND);

        final float borda = 20;
        RectF oval = new RectF();
        // The 20 px border keeps the 30 px stroke, which reaches 15 px past the oval, inside the
        // bitmap.
        oval.set(borda, borda, tamanhoDpi - borda, tamanhoDpi - borda);

        Bitmap bitmap = Bitmap.createBitmap(tamanhoDpi, tamanhoDpi, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The arc starts at 125° and sweeps 290°, ending at 415° (which is 55°). That leaves a 70°
        // gap centred on 90°, the bottom of the bitmap, because canvas y grows downward.
        float degreeStart = 125;
        int varredura = 290;
        int porcentagem = porcentagemObjetivo;

        pincel1.setColor(contexto.getResources().getColor(R.color.graficoErro));
        canvas.drawArc(oval, degreeStart, varredura, false, pincel1);
        // From here on, varredura is the filled sweep in degrees, using integer math that
        // truncates. 100% gives 290, 50% gives 145, and 33% gives 9570/100 = 95.
        varredura = ((porcentagem * varredura) / 100);

        //Usando o shading para pintar o gradiente no gráfico
        int[] colors = new int[]{Color.parseColor("#06869E"), Color.parseColor("#bfa4f5"), Color.parseColor("#7bd2f7")};
        float[] positions = new float[]{0.097f, 0.5f, 0.903f};
        float centerX = tamanhoDpi / 2;
        float centerY = tamanhoDpi / 2;
        SweepGradient shader1 = new SweepGradient(centerX, centerY, colors, positions);

        Matrix matrix = new Matrix();
        // The sweep gradient begins at 0° (3 o'clock), and this rotation moves its start to 90°,
        // the centre of the gap. The arc start then sits at (125−90)/360 ≈ 0.097 and the arc end
        // at (415−90)/360 ≈ 0.903, which matches the positions array.
        matrix.postRotate(90f, centerX, centerY);
        shader1.setLocalMatrix(matrix);

        pincel1.setShader(shader1);
        canvas.drawArc(oval, degreeStart, varredura, false, pincel1);

        //texto centro do gráfico
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int textSizePixel = (int) contexto.getResources().getDimension(R.dimen.grafico_donut_tamanho_porcentagem_central);
        textPaint.setTextSize(textSizePixel);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ascent() is negative, so (height − ascent) / 2 puts the baseline below the centre by
        // half the ascent. This centres the glyphs vertically.
        canvas.drawText(porcentagem + "%", bitmap.getWidth() / 2, (bitmap.getHeight() - textPaint.ascent()) / 2, textPaint);

        // pincel auxiliar para desenhar as bolinhas do gráfico
        float radios = (tamanhoDpi - 40) / 2.0f;
        float radioPonto = radios - 30;
        int blips = 8;
        float max = (float) (290 * Math.PI / 180.0);/* 290 graus em radianos */
        float part = max / blips;
        Paint pincel2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        pincel2.setStrokeCap(Paint.Cap.ROUND);
        pincel2.setStyle(Paint.Style.FILL);
        pincel2.setColor(Color.GRAY);
        // Uses <= so there are blips + 1 = 9 dots, including both ends of the arc, each 290/8 =
        // 36.25° apart.
        for (int unity = 0; unity <= blips; unity++) {
            final float anguloBlips = part * unity;
            drawPontos(canvas, centerX, centerY, radioPonto, anguloBlips, pincel2);
        }

        // pincel auxiliar para desenhar a bolinha branca do gráfico
        drawBolinha(canvas, centerX, centerY, (int) radios, (float) (varredura * Math.PI / 180.0));
        return bitmap;
    }

    /**
     * Função para Desenhar a Bolinha que serve como Ponteiro
     *
     * @param angulo ângulo percorrido a partir do início do arco, em radianos
     */
    private void drawBolinha(Canvas canvas, float centerX, float centerY, float raios, float angulo) {
        float x, y, radiosX, radiosY;
        radiosX = raios;
        radiosY = raios;
        // pincel auxiliar para desenhar a bolinha branca do gráfico
        Paint pincel1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);// ANTI_ALIAS_FLAG para pintar toda a borda
        pincel1.setColor(Color.WHITE);
        pincel1.setStyle(Paint.Style.FILL);
        //A bolinha sempre começa em 125 graus (2.1816616 rad), início do arco
        Matrix matrix = new Matrix();
        // 2.1816616 rad is 125°, so it must stay in step with degreeStart in
        // gerandoGraficoMetaDiaria. Otherwise the pointer drifts off the arc.
        double anguloTotal = angulo + 2.1816616f;
        x = (float) Math.cos(anguloTotal) * radiosX + centerX;
        y = (float) Math.sin(anguloTotal) * radiosY + centerY;
        matrix.postTranslate(x, y);
        // save/restore keeps the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawCircle(0, 0, 6.5f, pincel1);
        canvas.restore();
    }

    /**
     * Função para se desenhar os pontos no Gráfico
     *
     * @param angulo ângulo a partir do início do arco, em radianos
     * @param pincel2 pincel usado para os pontos
     */
    private void drawPontos(Canvas canvas, float centerX, float centerY, float radios, float angulo, Paint pincel2) {
        Matrix matrix = new Matrix();
        //Os pontos começam em 125 graus (2.1816616 rad), início do arco
        double anguloTotal = angulo + 2.1816616f;
        float x = (float) Math.cos(anguloTotal) * radios + centerX;
        float y = (float) Math.sin(anguloTotal) * radios + centerY;
        matrix.postTranslate(x, y);
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawCircle(0, 0, 2f, pincel2);   //Faz o ponto
        canvas.restore();
    }
}
