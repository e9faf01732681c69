/*
 * Models a study plan: a list of MateriaPlanejamento entries, start and end dates, the plan type
 * and the hours available per week, per month and per weekday. Two derived values are cached: the
 * summed hours in horasTotais and a list of Materia copies in materiasFiltro. Null marks either
 * cache as stale, and setMaterias, setItemMaterias, addItemMaterias and removeItemMaterias clear
 * both so the next getter rebuilds them. obterCopiaPlanejamento fills this object with deep copies
 * from another plan, and importarMateriasDoCiclo merges entries from another list by Materia id.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Planejamento {
    public static final String HORAS_POR_SEMANA = "Semana";
    public static final String HORAS_POR_MES = "Mes";
    public static final String HORAS_POR_DIA = "Dia";
    /**
     * The plan-type constants reuse the hours-type strings, so under equals TIPO_SEMANAL matches
     * HORAS_POR_SEMANA and TIPO_MENSAL matches HORAS_POR_MES.
     */
    public static final String TIPO_SEMANAL = HORAS_POR_SEMANA;
    public static final String TIPO_MENSAL = HORAS_POR_MES;

    private long id;
    private DataCalendario dataHoraInicio;
    private DataCalendario dataHoraFinal;
    private ArrayList<MateriaPlanejamento> materias;
    /**
     * Cache of Materia copies built by getMateriasFiltro; null means it must be rebuilt.
     */
    private ArrayList<Materia> materiasFiltro;
    /**
     * Cached sum of all entry hours; null means getHorasTotais recomputes it.
     */
    private Duracao horasTotais;
    private Duracao mediaTotalHoras;
    private String tipoPlanejamento;
    private String tipoHorasDisponiveis;
    private Duracao horasTotaisDisponiveisPorSemana;
    private Duracao horasTotaisDisponiveisPorMes;
    private ArrayList<Duracao> horasPorDiaSemana;

    /**
     * The seven weekday fields may be null; their getters put a new Duracao in place of null
     * before returning.
     */
    private Duracao horasDomingo;
    private Duracao horasSegunda;
    private Duracao horasTerca;
    private Duracao horasQuarta;
    private Duracao horasQuinta;
    private Duracao horasSexta;
    private Duracao horasSabado;

    private boolean isPlanejamentoPorPesoMateria;

    /**
     * dataHoraFinal, horasTotais and the weekday fields start null; the plan type defaults to
     * monthly and the available hours to weekly.
     */
    public Planejamento(){
        setDataHoraInicio(null);
        materias = new ArrayList<MateriaPlanejamento>();
        materiasFiltro = null;
        horasTotaisDisponiveisPorSemana = new Duracao();
        horasTotaisDisponiveisPorMes = new Duracao();
        isPlanejamentoPorPesoMateria = false;
        tipoHorasDisponiveis = HORAS_POR_SEMANA;
        tipoPlanejamento = TIPO_MENSAL;
    }

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public DataCalendario getDataHoraInicio() {
        return dataHoraInicio;
    }

    public void setDataHoraInicio(DataCalendario pDataInicio) {
        dataHoraInicio = pDataInicio;
    }

    public DataCalendario getDataHoraFinal() {
        return dataHoraFinal;
    }

    public void setDataHoraFinal(DataCalendario pDataFinal) {
        dataHoraFinal = pDataFinal;
    }

    public ArrayList<MateriaPlanejamento> getMaterias() {
        return materias;
    }

    /**
     * Keeps the given list itself rather than a copy, and clears both caches so later totals and
     * filters reflect it.
     */
    public void setMaterias(ArrayList<MateriaPlanejamento> pMaterias) {
        materias = pMaterias;
        horasTotais = null;
        materiasFiltro = null;
    }

    /**
     * Sorts in place by name with accents removed and lower-cased, then compared ignoring case, so
     * an accented name sorts beside its plain spelling. Every entry and its Materia must be
     * non-null. The caches are not cleared: the sum does not depend on order, but an already built
     * materiasFiltro keeps its earlier order.
     */
    public void ordernarMateriasAlfabeticamente(){
        Collections.sort(materias, new Comparator<MateriaPlanejamento>() {
            public int compare(MateriaPlanejamento v1, MateriaPlanejamento v2) {
                return UtilitarioAplicacao.formatarStringSemAcentosLowerCase(v1.getMateria().getNome()).compareToIgnoreCase(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(v2.getMateria().getNome()));
            }
        });
    }

    /**
     * Use these mutators instead of changing the list from getMaterias directly, because only they
     * clear horasTotais and materiasFiltro.
     */
    public void setItemMaterias(int pIndex, MateriaPlanejamento pMateria) {
        materias.set(pIndex, pMateria);
        horasTotais = null;
        materiasFiltro = null;
    }

    public void addItemMaterias(MateriaPlanejamento pMateria) {
        materias.add(pMateria);
        horasTotais = null;
        materiasFiltro = null;
    }

    public void removeItemMaterias(int pIndex) {
        materias.remove(pIndex);
        horasTotais = null;
        materiasFiltro = null;
    }

    public String getTipoPlanejamento() {
        return tipoPlanejamento;
    }

    public void setTipoPlanejamento(String pTipoPlanejamento) {
        tipoPlanejamento = pTipoPlanejamento;
    }

    /**
     * Copies the id, name, colour and server id of each non-null entry's non-null Materia into new
     * Materia objects and skips other entries. The same list is returned again until a mutator
     * clears it; with a null materias list the result stays null.
     */
    public ArrayList<Materia> getMateriasFiltro() {
        if (materiasFiltro == null) {
            if (materias != null) {
                materiasFiltro = new ArrayList<Materia>();
                for (int i = 0; i < materias.size(); i++) {
                    MateriaPlanejamento lMateria = materias.get(i);
                    if (lMateria != null && lMateria.getMateria() != null)
                        materiasFiltro.add(new Materia(lMateria.getMateria().getId(), lMateria.getMateria().getNome(), lMateria.getMateria().getCor(), lMateria.getMateria().getIdServidor()));
                }
            }
        }

        return materiasFiltro;
    }

    /**
     * Drops only the cached sum, for callers that changed entry hours directly; materiasFiltro is
     * left as it is.
     */
    public void recalcularHorasTotais(){
        horasTotais = null;
    }

    /**
     * Adds the milliseconds of each non-null entry's hours. For example, 5,400,000 ms (1 h 30)
     * plus 2,700,000 ms (45 min) gives 8,100,000 ms (2 h 15). Each such entry must have non-null
     * horas, and the result is cached until invalidated.
     */
    public Duracao getHorasTotais() {
        if (horasTotais == null) {
            ArrayList<MateriaPlanejamento> lMaterias;
            lMaterias = this.getMaterias();
            long lHorasTotais = 0;

            if (lMaterias != null) {
                for (int i = 0; i < this.getMaterias().size(); i++) {
                    MateriaPlanejamento lItem = this.getMaterias().get(i);
                    if (lItem != null)
                        lHorasTotais += lItem.getHoras().getTotalEmMilisegundos();
                }
            }

            horasTotais = new Duracao(lHorasTotais);
        }

        return horasTotais;
    }

    /**
     * Recomputed on each call from getHorasTotais. A monthly plan divides the total by
     * QUANTIDADE_SEMANAS and a weekly plan multiplies by it; any other type leaves the value at 0.
     * tipoPlanejamento must be non-null.
     */
    public Duracao getMediaTotalHoras() {
        Duracao lRetorno;
        Duracao lHorasTotais = this.getHorasTotais();
        long lHorasTotaisEmMilisegundos = 0;

        if (tipoPlanejamento.equals(TIPO_MENSAL)) {
            lHorasTotaisEmMilisegundos = Math.round(lHorasTotais.getTotalEmMilisegundos() / AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
        }
        else{
            if (tipoPlanejamento.equals(TIPO_SEMANAL)) {
                lHorasTotaisEmMilisegundos = Math.round(lHorasTotais.getTotalEmMilisegundos() * AprovadoConfiguracao.getInstance().QUANTIDADE_SEMANAS);
            }
        }

        lRetorno = new Duracao(lHorasTotaisEmMilisegundos);

        return lRetorno;
    }

    public String getTipoHorasDisponiveis() {
        return tipoHorasDisponiveis;
    }

    public void setTipoHorasDisponiveis(String pTipoHorasDisponiveis) {
        tipoHorasDisponiveis = pTipoHorasDisponiveis;
    }

    public Duracao getHorasTotaisDisponiveisPorSemana() {
        return horasTotaisDisponiveisPorSemana;
    }

    public void setHorasTotaisDisponiveisPorSemana(Duracao pHorasTotaisDisponiveisPorSemana) {
        horasTotaisDisponiveisPorSemana = pHorasTotaisDisponiveisPorSemana;
    }

    public ArrayList<Duracao> getHorasPorDiaSemana() {
        return horasPorDiaSemana;
    }

    public void setHorasPorDiaSemana(ArrayList<Duracao> pHorasPorDiaSemana) {
        horasPorDiaSemana = pHorasPorDiaSemana;
    }

    public Duracao getHorasTotaisDisponiveisPorMes() {
        return horasTotaisDisponiveisPorMes;
    }

    public void setHorasTotaisDisponiveisPorMes(Duracao pHorasTotaisDisponiveisPorMes) {
        horasTotaisDisponiveisPorMes = pHorasTotaisDisponiveisPorMes;
    }

    /**
     * Each weekday getter stores a new Duracao in place of null, so it never returns null and
     * calling it can change this object.
     */
    public Duracao getHorasDomingo() {
        if (horasDomingo == null)
            horasDomingo = new Duracao();

        return horasDomingo;
    }

    public void setHorasDomingo(Duracao pHorasDomingo) {
        horasDomingo = pHorasDomingo;
    }

    public Duracao getHorasSegunda() {
        if (horasSegunda == null)
            horasSegunda = new Duracao();

        return horasSegunda;
    }

    public void setHorasSegunda(Duracao pHorasSegunda) {
        horasSegunda = pHorasSegunda;
    }

    public Duracao getHorasTerca() {
        if (horasTerca == null)
            horasTerca = new Duracao();

        return horasTerca;
    }

    public void setHorasTerca(Duracao pHorasTerca) {
        horasTerca = pHorasTerca;
    }

    public Duracao getHorasQuarta() {
        if (horasQuarta == null)
            horasQuarta = new Duracao();

        return horasQuarta;
    }

    public void setHorasQuarta(Duracao pHorasQuarta) {
        horasQuarta = pHorasQuarta;
    }

    public Duracao getHorasQuinta() {
        if (horasQuinta == null)
            horasQuinta = new Duracao();

        return horasQuinta;
    }

    public void setHorasQuinta(Duracao pHorasQuinta) {
        horasQuinta = pHorasQuinta;
    }

    public Duracao getHorasSexta() {
        if (horasSexta == null)
            horasSexta = new Duracao();

        return horasSexta;
    }

    public void setHorasSexta(Duracao pHorasSexta) {
        horasSexta = pHorasSexta;
    }

    public Duracao getHorasSabado() {
        if (horasSabado == null)
            horasSabado = new Duracao();

        return horasSabado;
    }

    public void setHorasSabado(Duracao pHorasSabado) {
        horasSabado = pHorasSabado;
    }

    /**
     * Sums the seven weekday durations in milliseconds; days never set count through the default
     * Duracao their getters create.
     */
    public Duracao obterHorasTotaisDiaSemana(){
        long lTotalSemana = this.getHorasDomingo().getTotalEmMilisegundos() + this.getHorasSegunda().getTotalEmMilisegundos() + this.getHorasTerca().getTotalEmMilisegundos() + this.getHorasQuarta().getTotalEmMilisegundos() +
                this.getHorasQuinta().getTotalEmMilisegundos() + this.getHorasSexta().getTotalEmMilisegundos() + this.getHorasSabado().getTotalEmMilisegundos();

        return new Duracao(lTotalSemana);
    }

    public boolean getIsPlanejamentoPorPesoMateria() {
        return isPlanejamentoPorPesoMateria;
    }

    public void setIsPlanejamentoPorPesoMateria(boolean pIsPlanejamentoPorPesoMateria) {
        isPlanejamentoPorPesoMateria = pIsPlanejamentoPorPesoMateria;
    }

    /**
     * Overwrites this plan with copies of the source's values; a null source changes nothing.
     */
    public void obterCopiaPlanejamento(Planejamento pPlanejamento) {
        if (pPlanejamento == null){
            return;
        }

        this.id = pPlanejamento.getId();

        // Dates are copied only when present in the source; a null source date leaves this plan's
        // current date in place.
        if (pPlanejamento.getDataHoraInicio() != null)
            this.dataHoraInicio = new DataCalendario(pPlanejamento.getDataHoraInicio().getTimeInMillis());
        if (pPlanejamento.getDataHoraFinal() != null)
            this.dataHoraFinal = new DataCalendario(pPlanejamento.getDataHoraFinal().getTimeInMillis());

        //Materias
        if (pPlanejamento.getMaterias() != null){
            // When the source has a list, a new list replaces this plan's. Entries that are null
            // or lack a Materia are dropped, and each kept entry gets new MateriaPlanejamento and
            // Materia objects. Hours become 0 ms when the source horas is null; idAux restarts at
            // 0, and isEditando and calculo are not carried over.
            this.materias = new ArrayList<MateriaPlanejamento>();
            for (int i = 0; i < pPlanejamento.getMaterias().size(); i++){
                MateriaPlanejamento lMateriaPlanejamento = pPlanejamento.getMaterias().get(i);
                if (lMateriaPlanejamento != null && lMateriaPlanejamento.getMateria() != null){
                    MateriaPlanejamento lMateriaPlanejamentoCopia = new MateriaPlanejamento(lMateriaPlanejamento.getId(), lMateriaPlanejamento.getHoras() != null ? lMateriaPlanejamento.getHoras().getTotalEmMilisegundos() : 0,
                                                                                            lMateriaPlanejamento.getQuantidadeQuestoes(), lMateriaPlanejamento.getPesoQuestoes(),
                                                                                            lMateriaPlanejamento.getDificuldade());
                    lMateriaPlanejamentoCopia.setMateria(new Materia(lMateriaPlanejamento.getMateria().getId(), lMateriaPlanejamento.getMateria().getNome(), lMateriaPlanejamento.getMateria().getCor(),
                                                                     lMateriaPlanejamento.getMateria().getIdServidor()));

                    materias.add(lMateriaPlanejamentoCopia);

                }
            }
        }

        // The caches are cleared after the list is replaced, so totals and filters come from the
        // copied entries.
        this.tipoPlanejamento = pPlanejamento.getTipoPlanejamento();
        this.horasTotais = null;
        this.materiasFiltro = null;
        this.mediaTotalHoras = null;
        this.tipoHorasDisponiveis = pPlanejamento.getTipoHorasDisponiveis();

        // The available-hours totals are copied only when non-null; otherwise this plan keeps its
        // own.
        if (pPlanejamento.getHorasTotaisDisponiveisPorSemana() != null)
            this.horasTotaisDisponiveisPorSemana = new Duracao(pPlanejamento.getHorasTotaisDisponiveisPorSemana().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasTotaisDisponiveisPorMes() != null)
            this.horasTotaisDisponiveisPorMes = new Duracao(pPlanejamento.getHorasTotaisDisponiveisPorMes().getTotalEmMilisegundos());

        // These checks always pass because the source's weekday getters never return null. As a
        // side effect, they fill any null weekday on the source with a new Duracao.
        if (pPlanejamento.getHorasDomingo() != null)
            this.horasDomingo = new Duracao(pPlanejamento.getHorasDomingo().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasSegunda() != null)
            this.horasSegunda = new Duracao(pPlanejamento.getHorasSegunda().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasTerca() != null)
            this.horasTerca = new Duracao(pPlanejamento.getHorasTerca().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasQuarta() != null)
            this.horasQuarta = new Duracao(pPlanejamento.getHorasQuarta().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasQuinta() != null)
            this.horasQuinta = new Duracao(pPlanejamento.getHorasQuinta().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasSexta() != null)
            this.horasSexta = new Duracao(pPlanejamento.getHorasSexta().getTotalEmMilisegundos());
        if (pPlanejamento.getHorasSabado() != null)
            this.horasSabado = new Duracao(pPlanejamento.getHorasSabado().getTotalEmMilisegundos());

        this.isPlanejamentoPorPesoMateria = pPlanejamento.getIsPlanejamentoPorPesoMateria();
    }

    /**
     * Merges entries by Materia id and skips imported entries that are null, have no Materia or
     * have id 0. When an existing entry shares the id and the flag is false, its difficulty,
     * weight and question count are taken from the import; when the flag is true, it stays as it
     * is. Unmatched entries are appended as copies with id 0 and new default hours. Example:
     * existing ids 3 and 5 and imported ids 5 and 7 with false updates 5 and appends 7; with true,
     * only 7 is appended.
     */
    public void importarMateriasDoCiclo(ArrayList<MateriaPlanejamento> pMateriasImportadas, boolean pIsSobreporMateriasJaExistentes){
        boolean lMateriaJaExiste = false;

        if (materias == null){
            materias = new ArrayList<MateriaPlanejamento>();
        }

        if (pMateriasImportadas != null && pMateriasImportadas.size() > 0){

            for (int i = 0; i < pMateriasImportadas.size(); i++){
                MateriaPlanejamento lMateriaPlanejamentoImportada = pMateriasImportadas.get(i);
                if (lMateriaPlanejamentoImportada != null && lMateriaPlanejamentoImportada.getMateria() != null && lMateriaPlanejamentoImportada.getMateria().getId() != 0) {
                    // Reset for each imported entry, so a match found for an earlier one does not
                    // suppress this append.
                    lMateriaJaExiste = false;
                    for (int j = 0; j < materias.size(); j++) {
                        MateriaPlanejamento lMateriaPlanejamentoExistente = materias.get(j);
                        // Existing entries with no Materia or with id 0 can never match.
                        if (lMateriaPlanejamentoExistente != null && lMateriaPlanejamentoExistente.getMateria() != null && lMateriaPlanejamentoExistente.getMateria().getId() != 0) {
                            if (lMateriaPlanejamentoImportada.getMateria().getId() == lMateriaPlanejamentoExistente.getMateria().getId()){
                                lMateriaJaExiste = true;
                                if (!pIsSobreporMateriasJaExistentes) {
                                    lMateriaPlanejamentoExistente.setDificuldade(lMateriaPlanejamentoImportada.getDificuldade());
                                    lMateriaPlanejamentoExistente.setPesoQuestoes(lMateriaPlanejamentoImportada.getPesoQuestoes());
                                    lMateriaPlanejamentoExistente.setQuantidadeQuestoes(lMateriaPlanejamentoImportada.getQuantidadeQuestoes());
                                    // Writes back the same object through setItemMaterias so both
                                    // caches are cleared.
                                    setItemMaterias(j, lMateriaPlanejamentoExistente);
                                }

                                // Stops at the first match, so only one existing entry per id is
                                // updated.
                                break;
                            }
                        }
                    }

                    if (!lMateriaJaExiste){
                        MateriaPlanejamento lMateriaPlanejamentoCopia = new MateriaPlanejamento(lMateriaPlanejamentoImportada.getQuantidadeQuestoes(), lMateriaPlanejamentoImportada.getPesoQuestoes(),
                                                                                                lMateriaPlanejamentoImportada.getDificuldade());
                        lMateriaPlanejamentoCopia.setMateria(new Materia(lMateriaPlanejamentoImportada.getMateria().getId(), lMateriaPlanejamentoImportada.getMateria().getNome(),
                                lMateriaPlanejamentoImportada.getMateria().getCor(),
                                lMateriaPlanejamentoImportada.getMateria().getIdServidor()));

                        // Appending through addItemMaterias means a later import with the same id
                        // in this call finds this copy and merges into it, rather than adding a
                        // second entry.
                        addItemMaterias(lMateriaPlanejamentoCopia);
                    }
                }
            }
        }
    }
}
