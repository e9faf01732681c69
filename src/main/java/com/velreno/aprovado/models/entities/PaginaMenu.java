/*
 * Holds one Fragment reference given at construction; it neither creates, shows nor removes the
 * fragment itself.
 */
package com.velreno.aprovado.models.entities;

import androidx.fragment.app.Fragment;

/**
 * A fragment page opened from the menu, kept so it can be removed on the next content swap.
 */
public class PaginaMenu {

    private Fragment pagina;

    public PaginaMenu(Fragment pagina) {
        this.pagina = pagina;
    }

    public Fragment getPagina() {
        return pagina;
    }
}
