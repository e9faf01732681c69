/*
 * Holds one subject's entry in a study plan: the linked Materia, its hours as a Duracao, and the
 * question count, weight and difficulty used for it. getMediaHorasTotais rescales the stored hours
 * by the configured QUANTIDADE_SEMANAS factor. getDificuldadeTexto looks up a display label for
 * the difficulty in the configured list. Planejamento builds, copies and merges these entries.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.io.Serializable;
import java.util.ArrayList;

public class MateriaPlanejamento implements Serializable {
    private long id;
    private long idAux;
    private Materia materia;
    private Duracao horas;
    private Boolean isEditando;

    //Responsável por indicar a quantidade de questões do material
    private int quantidadeQuestoes;
    //Responsável por indicar o Peso da questão. Ex: 1 -> Existe 1 ponto para cada questão reslvida
    private int pesoQuestoes;
    /**
     * The no-argument constructor uses DIFICULDADE_MATERIA_MEDIA, and the setter accepts any int;
     * a value with no matching ItemTexto id gives an empty label.
     */
    private int dificuldade;
    private long calculo;

    public static int DIFICULDADE_MATERIA_FACIL = 1;
    public static int DIFICULDADE_MATERIA_MEDIA = 2;
    public static int DIFICULDADE_MATERIA_DIFICIL = 3;

    /**
     * Defaults for a new entry are 10 questions worth 1 point each and medium difficulty, with
     * fresh Materia and Duracao objects so neither starts null.
     */
    public MateriaPlanejamento(){
        id = 0;
        idAux = 0;
        materia = new Materia();
        horas = new Duracao();
        isEditando = false;
        quantidadeQuestoes = 10;
        pesoQuestoes = 1;
        dificuldade = DIFICULDADE_MATERIA_MEDIA;
    }

    /**
     * Rebuilds an entry with a known id and hour count; materia and isEditando stay null, so
     * callers such as Planejamento.obterCopiaPlanejamento attach the Materia afterwards with
     * setMateria.
     */
    public MateriaPlanejamento(long pId, long pHorasEmMilisegundos, int pQuantidadeQuestoes, int pPesoQuestoes, int pDificuldade){
        id = pId;
        idAux = 0;
        horas = new Duracao(pHorasEmMilisegundos);
        quantidadeQuestoes = pQuantidadeQuestoes;
        pesoQuestoes = pPesoQuestoes;
        dificuldade = pDificuldade;
    }

    /**
     * Used for imported entries: id 0, a default Duracao for hours, and materia likewise left to
     * setMateria.
     */
    public MateriaPlanejamento(int pQuantidadeQuestoes, int pPesoQuestoes, int pDificuldade){
        id = 0;
        idAux = 0;
        horas = new Duracao();
        quantidadeQuestoes = pQuantidadeQuestoes;
        pesoQuestoes = pPesoQuestoes;
        dificuldade = pDificuldade;
    }

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public Materia getMateria() {
        return materia;
    }

    public void setMateria(Materia pMateria) {
        materia = pMateria;
    }

    public Duracao getHoras() {
        return horas;
    }

    public void setHoras(Duracao pDuracao) {
        horas = pDuracao;
    }

    /**
     * A null horas gives a new default Duracao. HORAS_POR_SEMANA multiplies the milliseconds by
     * QUANTIDADE_SEMANAS; any other string, including HORAS_POR_MES and HORAS_POR_DIA, divides by
     * it. The argument must be non-null, since equals is called on it.
     */
    public Duracao getMediaHorasTotais(String pTipoHorasPlanejamento){
        Duracao lRetorno;

        if (horas == null)
            lRetorno = new Duracao();
        else {
            if (pTipoHorasPlanejamento.equals(Planejamento.HORAS_POR_SEMANA))
                lRetorno = new Duracao(Math.round(horas.getTotalEmMilisegundos() * AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS));
            else
                lRetorno = new Duracao(Math.round(horas.getTotalEmMilisegundos() / AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS));
        }

        return lRetorno;
    }

    public Boolean getIsEditando() {
        return isEditando;
    }

    public void setIsEditando(Boolean pIsEditando) {
        isEditando = pIsEditando;
    }

    public int getQuantidadeQuestoes() {
        return quantidadeQuestoes;
    }

    public void setQuantidadeQuestoes(int pQuantidadeQuestoes) {
        quantidadeQuestoes = pQuantidadeQuestoes;
    }

    public int getPesoQuestoes() {
        return pesoQuestoes;
    }

    public void setPesoQuestoes(int pPesoQuestoes) {
        pesoQuestoes = pPesoQuestoes;
    }

    public int getDificuldade() {
        return dificuldade;
    }

    /**
     * Returns the text of the first configured item whose id equals dificuldade; a null list or no
     * match returns an empty string.
     */
    public String getDificuldadeTexto() {
        String lRetorno = "";
        ArrayList<ItemTexto> lDificuldadesMateria = AprovadoConfiguracao.getInstance().getDificuldadesMateria();
        if (lDificuldadesMateria != null){
            for (ItemTexto lItemTexto: lDificuldadesMateria) {
                if (lItemTexto.getId() == dificuldade) {
                    lRetorno = lItemTexto.getTexto();
                    break;
                }
            }
        }

        return  lRetorno;
    }

    public void setDificuldade(int pDificuldade) {
        dificuldade = pDificuldade;
    }

    public long getCalculo() {
        return calculo;
    }

    public void setCalculo(long pCalculo) {
        calculo = pCalculo;
    }

    public long getIdAux() {
        return idAux;
    }

    public void setIdAux(long pIdAux) {
        idAux = pIdAux;
    }
}
