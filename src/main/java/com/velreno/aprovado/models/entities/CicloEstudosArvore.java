/*
 * Spreads a list of subjects into a study sequence by way of a binary tree. CriarArvore inserts
 * one copied MateriaCalculo per activity of each subject, in input order. Inserir places each new
 * node under the first node found with a free child slot, descending toward the branch with the
 * shorter right-hand chain. CaminharArvore reads the tree back in order: left branch, node, then
 * right branch. Because CaminharArvore adds MateriaCalculo values to an
 * ArrayList<MateriaPlanejamento>, MateriaCalculo must be a subtype of MateriaPlanejamento.
 */
package com.velreno.aprovado.models.entities;

import java.util.ArrayList;
import java.util.Stack;

public class CicloEstudosArvore {

    /**
     * Counts this node plus the chain reached by following right branches only; left branches are
     * never counted. For example, a node whose right child has its own right child gives 3,
     * whatever hangs to the left.
     */
    private int Tamanho()
    {
        CicloEstudosArvore Galho = this.GalhoDireito;
        int tamanho = 1;

        while (Galho != null)
        {
            tamanho++;
            Galho = Galho.GalhoDireito;
        }

        return tamanho;
    }

    /**
     * A subject whose getQuantidadeAtividades is 3 yields three separate copies, each with its own
     * new Materia and Duracao and the source's calculated values; a count of 0 or less adds none.
     * Each source item needs a non-null subject and hours. An empty list gives a root whose
     * MateriaArvore is null.
     */
    public static CicloEstudosArvore CriarArvore(ArrayList<MateriaCalculo> materiaCalculos) {

        CicloEstudosArvore Arvore;
        MateriaCalculo materiaAux;

        Arvore = new CicloEstudosArvore();
        for (MateriaCalculo itemAux : materiaCalculos) {

            materiaAux = null;
            for (int i = 0; i < itemAux.getQuantidadeAtividades(); i++) {

                // cria nova cópia que será inserida na árvore
                materiaAux = new MateriaCalculo(itemAux.getQuantidadeQuestoes(), itemAux.getPesoQuestoes(), itemAux.getDificuldade());
                Materia novaMateria = new Materia(itemAux.getMateria().getId(), itemAux.getMateria().getNome(), itemAux.getMateria().getCor(), itemAux.getMateria().getIdServidor());
                materiaAux.setMateria(novaMateria);
                materiaAux.setCalculoHoras(itemAux.getCalculoHoras());
                materiaAux.setQuantidadeAtividades(itemAux.getQuantidadeAtividades());
                materiaAux.setAtividadeHoras(itemAux.getAtividadeHoras());
                materiaAux.setCalculo(itemAux.getCalculo());
                materiaAux.setHoras(new Duracao(itemAux.getHoras().getTotalEmMilisegundos()));

                Arvore.Inserir(materiaAux);
            }
        }

        return Arvore;
    }

    /**
     * Example with A, B, C and D: A fills the root, B becomes its left child and C its right
     * child. For D, both root branches have Tamanho 1, and since right is not strictly smaller,
     * the walk goes left to B. B has no children, so D becomes B's left child.
     */
    private void Inserir(MateriaCalculo calculo)
    {
        // Se mãe não existe, cria
        if (this.MateriaArvore == null)
        {
            this.MateriaArvore = calculo;
            return;
        }

        // Filho a inserir
        CicloEstudosArvore filho = new CicloEstudosArvore();
        filho.MateriaArvore = calculo;

        CicloEstudosArvore pai = null;
        CicloEstudosArvore galho = this;

        // Verifica de que lado da árvore deve-se inserir
        while (galho != null)
        {
            pai = galho;
            if (galho.GalhoEsquerdo != null && galho.GalhoDireito != null)
                galho = galho.GalhoDireito.Tamanho() < galho.GalhoEsquerdo.Tamanho() ? galho.GalhoDireito : galho.GalhoEsquerdo;
            else
                galho = null;
        }

        // Insere o filho ao lado do pai de maneira a manter a árvore equilibrada
        if (pai.GalhoEsquerdo == null)
            pai.GalhoEsquerdo = filho;
        else if (pai.GalhoDireito == null)
            pai.GalhoDireito = filho;
        else if (pai.GalhoDireito.Tamanho() < pai.GalhoEsquerdo.Tamanho())
            pai.GalhoDireito = filho;
        else
            pai.GalhoEsquerdo = filho;
    }

    public CicloEstudosArvore GalhoEsquerdo;
    public CicloEstudosArvore GalhoDireito;

    public MateriaCalculo MateriaArvore;

    /**
     * Iterative in-order walk that uses an explicit stack. The tree from Inserir's example yields
     * D, B, A, C. On a tree built from an empty list, the root's null value is added once, so the
     * list holds a single null.
     */
    public ArrayList<MateriaPlanejamento> CaminharArvore()
    {
        CicloEstudosArvore arvore = this;
        Stack<CicloEstudosArvore> Pilha = new Stack<CicloEstudosArvore>();
        ArrayList<MateriaPlanejamento> Sequencia = new ArrayList<MateriaPlanejamento>();

        // Enquanto não chegar ao final da árvore
        while (arvore != null || Pilha.size() > 0)
        {
            // Anda para o primeiro vértice da esquerda
            while (arvore != null)
            {
                Pilha.push(arvore);
                arvore = arvore.GalhoEsquerdo;
            }

            // Armazena o nó sem filhos ou que não tenha mais o lado esquerdo
            arvore = Pilha.pop();
            Sequencia.add(arvore.MateriaArvore);

            // Acessa o lado direito
            arvore = arvore.GalhoDireito;
        }

        return Sequencia;
    }
}
