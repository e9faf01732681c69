/*
 * MateriaPlanejamento extended with three calculation results (hours, activity count and activity
 * hours), which are plain values that other code sets and reads.
 */
package com.velreno.aprovado.models.entities;

public class MateriaCalculo extends MateriaPlanejamento {

    private double calculoHoras;
    private long quantidadeAtividades;
    private double atividadeHoras;

    /**
     * Defaults are id 0, a new empty Materia, a fresh Duracao, not editing, and 10 questions of
     * weight 1 at difficulty 2.
     */
    public MateriaCalculo(){
        super();
        setId(0);
        setMateria(new Materia());
        setHoras(new Duracao());
        setIsEditando(false);
        setQuantidadeQuestoes(10);
        setPesoQuestoes(1);
        setDificuldade(2);
    }

    /**
     * Uses the same defaults, except that question count, weight and difficulty come from the
     * caller.
     */
    public MateriaCalculo(int quantidadeQuestoes, int pesoQuestoes, int dificuldade){
        super();
        setId(0);
        setMateria(new Materia());
        setHoras(new Duracao());
        setIsEditando(false);

        setHoras(new Duracao());
        setQuantidadeQuestoes(quantidadeQuestoes);
        setPesoQuestoes(pesoQuestoes);
        setDificuldade(dificuldade);
    }

    public double getCalculoHoras() {
        return calculoHoras;
    }

    public void setCalculoHoras(double calculoHoras) {
        this.calculoHoras = calculoHoras;
    }

    public long getQuantidadeAtividades() {
        return quantidadeAtividades;
    }

    public void setQuantidadeAtividades(long quantidadeAtividades) {
        this.quantidadeAtividades = quantidadeAtividades;
    }

    public double getAtividadeHoras() {
        return atividadeHoras;
    }

    public void setAtividadeHoras(double atividadeHoras) {
        this.atividadeHoras = atividadeHoras;
    }
}
