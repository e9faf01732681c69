/*
 * Holds one study activity record: the subject and content studied, start time, duration, notes,
 * alarm settings, timer state, sync flags, exercise counts and review data. It is mostly getters
 * and setters over private fields. The constructor puts the fields into a known starting state,
 * and the subject and content getters replace a null value with a new empty object. A few helpers
 * turn fields into display text: the duration, the formatted start date, the exercise counts and a
 * hit percentage. Because the class implements Serializable, every non-transient field type it
 * holds must also be serializable for Java serialization to succeed.
 */
package com.velreno.aprovado.models.entities;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Atividade implements Serializable {
    private long id;
    private Materia materia;
    private Conteudo conteudo;
    private DataCalendario dataHoraInicio;
    private Duracao duracao;
    private String anotacoes;
    private boolean compartilharFacebook;
    private boolean PossuiAlarme;
    // [1] Duracao, [2] dataHora
    public static final int ALARME_TIPO_DURACAO = 1;
    public static final int ALARME_TIPO_HORA = 2;
    /**
     * Holds ALARME_TIPO_DURACAO or ALARME_TIPO_HORA; the constructor sets 0, which matches neither
     * constant, so a new activity starts with no alarm type chosen.
     */
    private int alarmeTipo;
    private Duracao alarmeDuracao;
    private DataCalendario alarmeDataHora;
    private boolean IsAtiva;
    private boolean IsAtivaPelaTelaRegistroExercicio;
    private boolean IsPausado;
    private DataCalendario dataInicioCronometro;
    private long idServidor;
    /**
     * This field and sincronizado are boxed Booleans and can hold null; the constructor sets both
     * to false, so they stay non-null until a caller passes null.
     */
    private Boolean excluido;
    private Boolean sincronizado;
    private int idLista;
    private boolean isUltimoItem;
    private String tipoEstudo;
    /**
     * This field and exercicioAcerto are boxed Integers, so null is kept apart from 0; the text
     * helpers below turn null into empty text, and the percentage helper turns it into 0%.
     */
    private Integer exercicioQuantidade;
    private Integer exercicioAcerto;
    private boolean isRevisando;
    private String anotacoesRevisao;
    private long idRevisaoAgendada;
    private boolean isAgendarNovaRevisao;
    private Revisao revisao;

    /**
     * Ids start at 0, and the subject, content and duration get fresh empty objects.
     * compartilharFacebook, isAgendarNovaRevisao, alarmeDuracao and alarmeDataHora are not set
     * here and keep the Java defaults false and null.
     */
    public Atividade() {

        this.setId(0);
        this.setIdLista(0);
        this.setMateria(new Materia());
        this.setConteudo(new Conteudo());
        this.setDataHoraInicio(null);
        this.setDuracao(new Duracao());
        this.setAnotacoes("");
        this.setPossuiAlarme(false);
        this.setIsAtiva(false);
        this.setIsPausado(false);
        this.setAlarmeTipo(0);
        this.setIsAtivaPelaTelaRegistroExercicio(false);
        this.setDataInicioCronometro(null);
        this.idServidor = 0;
        this.excluido = false;
        this.sincronizado = false;
        this.isUltimoItem = false;
        this.setTipoEstudo(null);
        this.setExercicioQuantidade(null);
        this.setExercicioAcerto(null);
        this.setIsRevisando(false);
        this.setIdRevisaoAgendada(0);
        this.setAnotacoesRevisao(null);
        this.setRevisao(null);
    }

    @Override
    public String toString(){
        return "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Never returns null: a null subject, for instance after setMateria(null), is replaced by a
     * new empty Materia. That object is stored, so later calls return the same instance.
     */
    public Materia getMateria() {
        if(this.materia == null){
            this.materia = new Materia();
        }
        return materia;
    }

    public void setMateria(Materia materia) {
        this.materia = materia;
    }

    /**
     * Same lazy replacement as getMateria: a null content becomes a stored, empty Conteudo.
     */
    public Conteudo getConteudo() {
        if(this.conteudo == null){
            this.conteudo = new Conteudo();
        }
        return conteudo;
    }

    public void setConteudo(Conteudo conteudo) {
        this.conteudo = conteudo;
    }

    public DataCalendario getDataHoraInicio() {
        return dataHoraInicio;
    }

    public void setDataHoraInicio(DataCalendario dataHoraInicio) {
        this.dataHoraInicio = dataHoraInicio;
    }

    public Duracao getDuracao() {
        return duracao;
    }

    public void setDuracao(Duracao duracao) {
        this.duracao = duracao;
    }

    /**
     * Delegates to toStringHMS on the current Duracao, so duracao must be non-null. The
     * constructor supplies one, but a setDuracao(null) call would make this throw a
     * NullPointerException.
     */
    public String getDuracaoTexto() {
        return duracao.toStringHMS();
    }

    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public boolean isCompartilharFacebook() {
        return compartilharFacebook;
    }

    public void setCompartilharFacebook(boolean compartilharFacebook) {
        this.compartilharFacebook = compartilharFacebook;
    }

    public DataCalendario getAlarmeDataHora() {
        return alarmeDataHora;
    }

    public void setAlarmeDataHora(DataCalendario alarmeDataHora) {
        this.alarmeDataHora = alarmeDataHora;
    }

    public boolean getIsAtiva() {
        return IsAtiva;
    }

    public void setIsAtiva(boolean Ativa) {
        this.IsAtiva = Ativa;
    }

    public boolean getIsPausado() {
        return IsPausado;
    }

    public void setIsPausado(boolean IsPausado) {
        this.IsPausado = IsPausado;
    }

    public Duracao getAlarmeDuracao() {
        return alarmeDuracao;
    }

    public void setAlarmeDuracao(Duracao alarmeDuracao) {
        this.alarmeDuracao = alarmeDuracao;
    }

    public boolean getPossuiAlarme() {
        return PossuiAlarme;
    }

    public void setPossuiAlarme(boolean PossuiAlarme) {
        this.PossuiAlarme = PossuiAlarme;
    }

    /**
     * Formats the start time with Android's DateFormat.format using the pattern the caller passes,
     * then casts the returned CharSequence to String. dataHoraInicio starts null, so it needs to
     * be set before this is called.
     */
    public String getDataTexto(String formato) {
        return (String) DateFormat.format(formato, this.getDataHoraInicio());
    }

    public int getAlarmeTipo() {
        return alarmeTipo;
    }

    public void setAlarmeTipo(int alarmeTipo) {
        this.alarmeTipo = alarmeTipo;
    }

    public boolean getIsAtivaPelaTelaRegistroExercicio() {
        return IsAtivaPelaTelaRegistroExercicio;
    }

    public void setIsAtivaPelaTelaRegistroExercicio(boolean ativaPelaTelaRegistroExercicio) {
        this.IsAtivaPelaTelaRegistroExercicio = ativaPelaTelaRegistroExercicio;
    }

    public DataCalendario getDataInicioCronometro() {
        return dataInicioCronometro;
    }

    public void setDataInicioCronometro(DataCalendario dataInicioCronometro) {
        this.dataInicioCronometro = dataInicioCronometro;
    }

    public long getIdServidor() {
        return idServidor;
    }

    public void setIdServidor(long idServidor) {
        this.idServidor = idServidor;
    }

    public Boolean getExcluido() {
        return excluido;
    }

    public void setExcluido(Boolean excluido) {
        this.excluido = excluido;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }


    public int getIdLista() {
        return idLista;
    }

    public void setIdLista(int idLista) {
        this.idLista = idLista;
    }

    public boolean getIsUltimoItem() {
        return isUltimoItem;
    }

    public void setIsUltimoItem(boolean isUltimoItem) {
        this.isUltimoItem = isUltimoItem;
    }

    public String getTipoEstudo() {
        return tipoEstudo;
    }

    public void setTipoEstudo(String tipoEstudo) {
        this.tipoEstudo = tipoEstudo;
    }

    /**
     * Returns empty text instead of "null" when no count is set, otherwise the number as decimal
     * text; for example, 12 gives "12".
     */
    public String getExercicioQuantidadeString() {
        String resultado = "";
        if(this.exercicioQuantidade != null)
            resultado = String.valueOf(this.exercicioQuantidade);
        return resultado;
    }

    /**
     * Computes a whole-number hit rate with integer division: 7 hits of 9 exercises gives 700 / 9
     * = 77. The result stays 0 when either count is 0 or negative. It also stays 0 when either
     * Integer is null, because unboxing null throws a NullPointerException that the empty catch
     * swallows. The number is then formatted, and a percent sign is appended.
     */
    public String getPorcentagemAcertoTexto() {
        long percentual = 0;
        try {
            if (this.exercicioQuantidade > 0 && this.exercicioAcerto > 0) {
                percentual = ((this.exercicioAcerto * 100) / this.exercicioQuantidade);
            }
        }
        catch (Exception ex) {}
        DecimalFormat formatacao = new DecimalFormat("");
        return formatacao.format(percentual) + "%";
    }

    public Integer getExercicioQuantidade() {
        return exercicioQuantidade;
    }

    public void setExercicioQuantidade(Integer exercicioQuantidade) {
        this.exercicioQuantidade = exercicioQuantidade;
    }

    /**
     * Mirrors getExercicioQuantidadeString: a null count gives empty text, and any other value
     * gives its decimal digits.
     */
    public String getExercicioAcertoString() {
        String resultado = "";
        if(this.exercicioAcerto != null)
            resultado = String.valueOf(this.exercicioAcerto);
        return resultado;
    }

    public Integer getExercicioAcerto() {
        return exercicioAcerto;
    }

    public void setExercicioAcerto(Integer exercicioAcerto) {
        this.exercicioAcerto = exercicioAcerto;
    }

    public boolean getIsRevisando() {
        return isRevisando;
    }

    public void setIsRevisando(boolean revisando) {
        this.isRevisando = revisando;
    }

    public String getAnotacoesRevisao() {
        return anotacoesRevisao;
    }

    public void setAnotacoesRevisao(String anotacoesRevisao) {
        this.anotacoesRevisao = anotacoesRevisao;
    }

    public long getIdRevisaoAgendada() {
        return idRevisaoAgendada;
    }

    public void setIdRevisaoAgendada(long idRevisaoAgendada) {
        this.idRevisaoAgendada = idRevisaoAgendada;
    }

    public boolean getIsAgendarNovaRevisao() {
        return isAgendarNovaRevisao;
    }

    public void setIsAgendarNovaRevisao(boolean agendarNovaRevisao) {
        isAgendarNovaRevisao = agendarNovaRevisao;
    }

    public Revisao getRevisao() {
        return revisao;
    }

    public void setRevisao(Revisao revisao) {
        this.revisao = revisao;
    }
}
