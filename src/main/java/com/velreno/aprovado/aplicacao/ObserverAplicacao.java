/*
 * Marks methods that the event manager registers as handlers; runtime retention lets reflection
 * find it.
 */
package com.velreno.aprovado.aplicacao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ObserverAplicacao {

}
