/*
 * Callback interface receiving a uuidMateria string and a permitirMultiplos flag.
 */
package com.velreno.aprovado.service.ws.eventos;

public interface MateriaConteudoDropdownListener {
    void selecionouItem(String uuidMateria, boolean permitirMultiplos);
}
