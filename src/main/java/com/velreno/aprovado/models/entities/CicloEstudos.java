/*
 * Models a study cycle made of an ordered list of planned subjects (materias) and a second list
 * with one entry per distinct subject (materiasAgrupadas). It also keeps two lazily built caches:
 * the total planned time and a list of plain subject copies used for filtering. Items in materias
 * are tagged with an idAux taken from the idAuxContador field of
 * UtilitarioAplicacao.getInstance(), and replace and remove look items up by that tag. Every
 * method that changes materias clears both caches, so the next getter call rebuilds them. Grouping
 * happens three ways: agruparMaterias rebuilds from materias by normalized name, obterCopiaCiclo
 * groups by exact name while deep-copying another cycle, and importarMateriasDoPlanejamento merges
 * outside items by subject id.
 */
package com.velreno.aprovado.models.entities;

import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;

import java.util.ArrayList;

public class CicloEstudos {
    private long id;
    private DataCalendario dataHoraInicio;
    private ArrayList<MateriaPlanejamento> materias;
    /**
     * One entry per distinct subject, each built with the three-argument MateriaPlanejamento
     * constructor around a copied Materia. agruparMaterias rebuilds this list, and so does every
     * getMateriasFiltro call that has to fill its cache.
     */
    private ArrayList<MateriaPlanejamento> materiasAgrupadas;
    /**
     * Cache for getMateriasFiltro. A null value means it must be rebuilt, and every change to
     * materias sets it back to null.
     */
    private ArrayList<Materia> materiasFiltro;
    /**
     * Cache for getHorasTotais. A null value means the total must be summed again.
     */
    private Duracao horasTotais;
    private boolean isParaReiniciarContagem;
    private int repeticoesCompletas;
    private boolean isCicloPorPesoMateria;

    /**
     * Starts with empty lists. id, dataHoraInicio, both caches and isCicloPorPesoMateria keep the
     * Java defaults (0, null and false), so the first getHorasTotais call returns a zero Duracao.
     */
    public CicloEstudos(){

        this.materias = new ArrayList<MateriaPlanejamento>();
        this.materiasAgrupadas = new ArrayList<MateriaPlanejamento>();
        this.isParaReiniciarContagem = false;
        this.repeticoesCompletas = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DataCalendario getDataHoraInicio() {
        return dataHoraInicio;
    }

    public void setDataHoraInicio(DataCalendario dataHoraInicio) {
        this.dataHoraInicio = dataHoraInicio;
    }

    public ArrayList<MateriaPlanejamento> getMaterias() {
        return materias;
    }

    /**
     * Restarts the counter and tags the items with idAux 1 to n in list order. For example, three
     * items get 1, 2 and 3 and leave the counter at 3, so a following addItemMaterias gives 4. The
     * list is stored by reference, not copied, and a null list is stored as null.
     */
    public void setMaterias(ArrayList<MateriaPlanejamento> materias) {

        UtilitarioAplicacao.getInstance().idAuxContador = 0;
        if (materias != null) {

            for (int i = 0; i < materias.size(); i++) {

                UtilitarioAplicacao.getInstance().idAuxContador++;
                materias.get(i).setIdAux(UtilitarioAplicacao.getInstance().idAuxContador);
            }
        }

        this.materias = materias;
        this.setHorasTotais(null);
        this.materiasFiltro = null;
    }

    /**
     * Replaces the first item whose idAux matches, skipping null entries. The new item is stored
     * as given, so it keeps whatever idAux it already carries rather than the one it replaced.
     * When nothing matches, the list is left unchanged.
     */
    public void setItemMaterias(long idAux, MateriaPlanejamento itemMateria) {

        for (int i = 0; i < this.materias.size(); i++) {

            MateriaPlanejamento materiaAux = this.materias.get(i);
            if (materiaAux != null && materiaAux.getIdAux() == idAux) {

                this.materias.set(i, itemMateria);
                break;
            }
        }

        this.setHorasTotais(null);
        this.materiasFiltro = null;
    }

    /**
     * Continues from the counter's current value instead of restarting it; itemMateria must not be
     * null.
     */
    public void addItemMaterias(MateriaPlanejamento itemMateria) {

        UtilitarioAplicacao.getInstance().idAuxContador++;
        itemMateria.setIdAux(UtilitarioAplicacao.getInstance().idAuxContador);
        this.materias.add(itemMateria);

        this.setHorasTotais(null);
        this.materiasFiltro = null;
    }

    /**
     * Removes only the first match and then stops, so the loop never goes on over indexes shifted
     * by the removal. An unknown idAux leaves the list unchanged.
     */
    public void removeItemMaterias(long idAux) {

        for (int i = 0; i < this.materias.size(); i++) {

            MateriaPlanejamento materiaAux = this.materias.get(i);
            if (materiaAux != null && materiaAux.getIdAux() == idAux) {

                this.materias.remove(i);
                break;
            }
        }

        this.setHorasTotais(null);
        this.materiasFiltro = null;
    }

    public ArrayList<MateriaPlanejamento> getMateriasAgrupadas() {
        return materiasAgrupadas;
    }

    public void setMateriasAgrupadas(ArrayList<MateriaPlanejamento> materiasAgrupadas) {
        this.materiasAgrupadas = materiasAgrupadas;
    }

    /**
     * These position-based edits to the grouped list clear no cache and assign no idAux, unlike
     * the materias mutators. An out-of-range position throws IndexOutOfBoundsException.
     */
    public void setItemMateriasAgrupadas(int posicao, MateriaPlanejamento itemMateria) {

        this.materiasAgrupadas.set(posicao, itemMateria);
    }

    public void addItemMateriasAgrupadas(MateriaPlanejamento itemMateria) {

        this.materiasAgrupadas.add(itemMateria);
    }

    public void removeItemMateriasAgrupadas(int posicao) {

        this.materiasAgrupadas.remove(posicao);
    }

    /**
     * Only drops the cached total; the sum is recomputed on the next getHorasTotais call.
     */
    public void recalcularHorasTotais() {

        this.setHorasTotais(null);
    }

    /**
     * Sums the hours of each non-null item in milliseconds and caches the result as a Duracao. For
     * example, items of 1 h and 30 min give 3,600,000 + 1,800,000 = 5,400,000 ms. Every non-null
     * item must have non-null hours. A null list gives a zero Duracao, which is cached as well.
     */
    public Duracao getHorasTotais() {
        if (this.horasTotais == null) {

            long horas = 0;
            if (this.getMaterias() != null) {

                for (int i = 0; i < this.getMaterias().size(); i++) {

                    MateriaPlanejamento materiaAux = this.getMaterias().get(i);
                    if (materiaAux != null) {

                        horas += materiaAux.getHoras().getTotalEmMilisegundos();
                    }
                }
            }

            this.setHorasTotais(new Duracao(horas));
        }

        return this.horasTotais;
    }

    public void setHorasTotais(Duracao horasTotais) {
        this.horasTotais = horasTotais;
    }

    public int getRepeticoesCompletas() {
        return repeticoesCompletas;
    }

    public void setRepeticoesCompletas(int repeticoesCompletas) {
        this.repeticoesCompletas = repeticoesCompletas;
    }

    public boolean getIsCicloPorPesoMateria() {
        return isCicloPorPesoMateria;
    }

    public void setIsCicloPorPesoMateria(boolean cicloPorPesoMateria) {
        isCicloPorPesoMateria = cicloPorPesoMateria;
    }

    /**
     * Deep-copies another cycle into this one by creating new DataCalendario, MateriaPlanejamento
     * and Materia objects, so later edits to these items do not reach the source's items. A null
     * argument does nothing. A null start date or null subject list in the source leaves this
     * object's own value in place. Null items and items without a subject are dropped, and missing
     * hours are copied as 0 ms.
     */
    public void obterCopiaCiclo(CicloEstudos cicloEstudos){

        if (cicloEstudos == null) {
            return;
        }

        this.id = cicloEstudos.getId();
        if(cicloEstudos.getDataHoraInicio() != null) {
            this.dataHoraInicio = new DataCalendario(cicloEstudos.getDataHoraInicio().getTimeInMillis());
        }

        if (cicloEstudos.getMaterias() != null) {

            this.materias = new ArrayList<MateriaPlanejamento>();
            this.materiasAgrupadas = new ArrayList<MateriaPlanejamento>();

            for (int i = 0; i < cicloEstudos.getMaterias().size(); i++) {

                MateriaPlanejamento materiaAux = cicloEstudos.getMaterias().get(i);
                if (materiaAux != null && materiaAux.getMateria() != null) {

                    MateriaPlanejamento novoItem = new MateriaPlanejamento(
                            materiaAux.getId(),
                            (materiaAux.getHoras() != null) ? materiaAux.getHoras().getTotalEmMilisegundos() : 0,
                            materiaAux.getQuantidadeQuestoes(), materiaAux.getPesoQuestoes(), materiaAux.getDificuldade());

                    Materia novaMateria = new Materia(
                            materiaAux.getMateria().getId(),
                            materiaAux.getMateria().getNome(),
                            materiaAux.getMateria().getCor(),
                            materiaAux.getMateria().getIdServidor());
                    novoItem.setMateria(novaMateria);
                    this.materias.add(novoItem);

                    // Groups by exact name with equals, so names that differ only in case or
                    // accents form separate groups here, unlike in agruparMaterias. The first item
                    // with a given name decides the group's question count, weight and difficulty.
                    boolean encontrouMateria = false;
                    for (int j = 0; j < this.materiasAgrupadas.size(); j++) {

                        if (materiaAux.getMateria().getNome().equals(this.materiasAgrupadas.get(j).getMateria().getNome())) {
                            encontrouMateria = true;
                            break;
                        }
                    }

                    if (!encontrouMateria) {

                        MateriaPlanejamento novoItemAgrupador = new MateriaPlanejamento(
                                materiaAux.getQuantidadeQuestoes(), materiaAux.getPesoQuestoes(), materiaAux.getDificuldade());

                        Materia novaMateriaAgrupador = new Materia(
                                materiaAux.getMateria().getId(),
                                materiaAux.getMateria().getNome(),
                                materiaAux.getMateria().getCor(),
                                materiaAux.getMateria().getIdServidor());
                        novoItemAgrupador.setMateria(novaMateriaAgrupador);
                        this.materiasAgrupadas.add(novoItemAgrupador);
                    }
                }
            }

            // Passes the freshly built list back through setMaterias, so the copies are renumbered
            // with idAux 1 to n and both caches are cleared.
            this.setMaterias(this.materias);
        }

        this.repeticoesCompletas = cicloEstudos.getRepeticoesCompletas();
        // Cleared here as well, so a source without a subject list still leaves the total to be
        // recomputed.
        this.horasTotais = null;
        this.isCicloPorPesoMateria = cicloEstudos.getIsCicloPorPesoMateria();
        this.isParaReiniciarContagem = cicloEstudos.getIsParaReiniciarContagem();
    }

    /**
     * Merges outside items into the grouped list by subject id, without touching materias or the
     * caches. It creates the grouped list if it is null. Items that are null, lack a subject or
     * have subject id 0 are ignored, and grouped entries with id 0 are passed over during the
     * search. When somenteAdicionar is false, a match takes the item's difficulty, weight and
     * question count; when it is true, the match is left as it is. Items with no match are
     * appended as new copies.
     */
    public void importarMateriasDoPlanejamento(ArrayList<MateriaPlanejamento> items, boolean somenteAdicionar){

        if(this.materiasAgrupadas == null) {
            this.materiasAgrupadas = new ArrayList<MateriaPlanejamento>();
        }

        if(items != null && items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {

                MateriaPlanejamento itemAux = items.get(i);
                if (itemAux != null && itemAux.getMateria() != null && itemAux.getMateria().getId() != 0) {

                    boolean encontrouMateria = false;
                    for (int j = 0; j < this.materiasAgrupadas.size(); j++) {

                        MateriaPlanejamento itemPlanejamento = this.materiasAgrupadas.get(j);
                        if (itemPlanejamento != null && itemPlanejamento.getMateria() != null && itemPlanejamento.getMateria().getId() != 0) {

                            if (itemAux.getMateria().getId() == itemPlanejamento.getMateria().getId()) {

                                encontrouMateria = true;

                                if (!somenteAdicionar) {

                                    // atualiza os dados da matéria já agrupada
                                    itemPlanejamento.setDificuldade(itemAux.getDificuldade());
                                    itemPlanejamento.setPesoQuestoes(itemAux.getPesoQuestoes());
                                    itemPlanejamento.setQuantidadeQuestoes(itemAux.getQuantidadeQuestoes());
                                    // The fields were already changed on the stored object itself;
                                    // this call puts that same object back at position j.
                                    this.setItemMateriasAgrupadas(j, itemPlanejamento);
                                }

                                break;
                            }
                        }
                    }

                    if (!encontrouMateria) {

                        MateriaPlanejamento novoItemAgrupador = new MateriaPlanejamento(
                                itemAux.getQuantidadeQuestoes(), itemAux.getPesoQuestoes(), itemAux.getDificuldade());

                        Materia novaMateriaAgrupador = new Materia(
                                itemAux.getMateria().getId(),
                                itemAux.getMateria().getNome(),
                                itemAux.getMateria().getCor(),
                                itemAux.getMateria().getIdServidor());
                        novoItemAgrupador.setMateria(novaMateriaAgrupador);
                        this.addItemMateriasAgrupadas(novoItemAgrupador);
                    }
                }
            }
        }
    }

    public boolean getIsParaReiniciarContagem() {
        return isParaReiniciarContagem;
    }

    public void setIsParaReiniciarContagem(boolean paraReiniciarContagem) {
        isParaReiniciarContagem = paraReiniciarContagem;
    }

    /**
     * Rebuilds the grouped list from materias and discards whatever it held before, including
     * entries added by importarMateriasDoPlanejamento. Names are compared after both pass through
     * UtilitarioAplicacao.formatarStringSemAcentosLowerCase, and the first item for each resulting
     * name supplies the group's values. Each item and its subject must be non-null. A null
     * materias leaves an empty grouped list.
     */
    public void agruparMaterias() {

        String novaMateria;
        boolean existenciaMateria;
        this.materiasAgrupadas = new ArrayList<MateriaPlanejamento>();

        if (this.materias != null) {

            for (int i = 0; i < this.materias.size(); i++) {

                existenciaMateria = false;
                MateriaPlanejamento itemPlanejamento = this.materias.get(i);
                novaMateria = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(itemPlanejamento.getMateria().getNome());

                for (int j = 0; j < this.materiasAgrupadas.size(); j++) {

                    if (novaMateria.equals(UtilitarioAplicacao.formatarStringSemAcentosLowerCase(
                            this.materiasAgrupadas.get(j).getMateria().getNome()))) {

                        existenciaMateria = true;
                        break;
                    }
                }

                if (!existenciaMateria) {

                    MateriaPlanejamento novoItemAgrupador = new MateriaPlanejamento(
                            itemPlanejamento.getQuantidadeQuestoes(), itemPlanejamento.getPesoQuestoes(), itemPlanejamento.getDificuldade());

                    Materia novaMateriaAgrupador = new Materia(
                            itemPlanejamento.getMateria().getId(),
                            itemPlanejamento.getMateria().getNome(),
                            itemPlanejamento.getMateria().getCor(),
                            itemPlanejamento.getMateria().getIdServidor());
                    novoItemAgrupador.setMateria(novaMateriaAgrupador);

                    this.materiasAgrupadas.add(novoItemAgrupador);
                }
            }
        }
    }

    /**
     * On first use after any change to materias, this builds the cache by calling agruparMaterias,
     * so that call also replaces materiasAgrupadas. Each grouped subject is copied into a new
     * Materia. When materias is null, nothing is built and null is returned.
     */
    public ArrayList<Materia> getMateriasFiltro() {

        if (this.materiasFiltro == null) {

            if (this.materias != null) {

                this.agruparMaterias();
                this.materiasFiltro = new ArrayList<Materia>();

                for (int i = 0; i < this.materiasAgrupadas.size(); i++) {

                    MateriaPlanejamento itemPlanejamento = this.materiasAgrupadas.get(i);
                    if (itemPlanejamento != null && itemPlanejamento.getMateria() != null) {

                        Materia novaMateriaAgrupador = new Materia(
                            itemPlanejamento.getMateria().getId(),
                            itemPlanejamento.getMateria().getNome(),
                            itemPlanejamento.getMateria().getCor(),
                            itemPlanejamento.getMateria().getIdServidor());

                        this.materiasFiltro.add(novaMateriaAgrupador);
                    }
                }
            }
        }

        return this.materiasFiltro;
    }
}
