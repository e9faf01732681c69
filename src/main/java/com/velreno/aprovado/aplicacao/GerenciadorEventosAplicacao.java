/*
 * Dispatches events to handler methods found by reflection. addObserver scans the declared methods
 * of an object for ObserverAplicacao, files each one under the class name of its first parameter,
 * and stores the method together with the object, skipping pairs already present. notifyObservers
 * looks up the exact runtime class name of the event and invokes each stored method on its object
 * with the event. deleteObserver repeats the same scan to remove pairs. Registered objects stay
 * strongly referenced by the singleton until they are removed.
 */
package com.velreno.aprovado.aplicacao;

import com.velreno.aprovado.service.ws.eventos.EventAplicacao;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GerenciadorEventosAplicacao {
    private static GerenciadorEventosAplicacao _instance;

    public static String EventoSincronizacao = "EventoSincronizacao";

    /**
     * Keys are fully qualified class names of handler parameters. Each value is the list of method
     * and receiver pairs to invoke.
     */
    private HashMap<String,ArrayList<ClasseMetodo>> observers;

    private GerenciadorEventosAplicacao() {
    }

    public static GerenciadorEventosAplicacao getInstance() {

        if (_instance == null) {
            _instance = new GerenciadorEventosAplicacao();
            // The map is created only here, so the manager must always be reached through
            // getInstance.
            _instance.observers = new HashMap<>();
        }

        return _instance;
    }

    public void addObserver(Object classe)
    {
        ArrayList<Method> lista = obterMetodosAnnotations(classe);

        for(int i = 0;i<lista.size();i++ )
        {
            Method metodo = lista.get(i);

            Class[] classes =  metodo.getParameterTypes();
            // Methods with no parameters are skipped. invoke passes only the event, so a handler
            // must take exactly one parameter.
            if (classes == null || classes.length == 0) {
                continue;
            }
            String chave = classes[0].getName();
            ArrayList<ClasseMetodo> metodos = this.observers.get(chave);
            if (metodos == null) {
                metodos = new ArrayList<ClasseMetodo>();
                this.observers.put(chave, metodos);
            }
            // Registering the same object again adds nothing, so repeated addObserver calls are
            // harmless.
            ClasseMetodo classeMetodo = buscarObjetoClasseMetodo(metodos, metodo,classe);

            if (classeMetodo == null) {
                metodos.add(new ClasseMetodo(metodo,classe));
            }
        }
    }

    public ClasseMetodo buscarObjetoClasseMetodo( ArrayList<ClasseMetodo> lista, Method metodo, Object classe)
    {
        if (lista == null)
        {
            return null;
        }

        for(int i = 0; i < lista.size();i++ )
        {
            if (lista.get(i).Metodo.equals(metodo) && lista.get(i).Classe.equals(classe))
            {
                return lista.get(i);
            }
        }

        return null;
    }

    public void deleteObserver(Object classe)
    {
        ArrayList<Method> lista = obterMetodosAnnotations(classe);

        for(int i = 0;i<lista.size();i++ )
        {
            Method metodo = lista.get(i);

            Class[] classes =  metodo.getParameterTypes();
            if (classes == null || classes.length == 0) {
                continue;
            }
            String chave = classes[0].getName();
            // This is null when the key was never registered, which buscarObjetoClasseMetodo
            // handles. Lists that become empty stay in the map.
            ArrayList<ClasseMetodo> metodos = this.observers.get(chave);
            ClasseMetodo classeMetodo = buscarObjetoClasseMetodo(metodos, metodo,classe);
            if (classeMetodo != null)
            {
                metodos.remove(classeMetodo);
            }
        }
    }

    private ArrayList<Method> obterMetodosAnnotations(Object classe) {

        ArrayList<Method> listaMetodos = new ArrayList<>();

        // Only methods declared by the object's own class are scanned. Handlers inherited from a
        // superclass are not found.
        Method[] methods = classe.getClass().getDeclaredMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            if (method == null || method.getDeclaredAnnotations() == null)
            {
                continue;
            }

            Annotation[] lista =  methods[i].getDeclaredAnnotations();

            for (int j = 0; j < lista.length; j++)
            {
                if (lista[j].annotationType() == ObserverAplicacao.class)
                {
                    listaMetodos.add(methods[i]);
                    break;
                }
            }
        }
        return listaMetodos;
    }

    public void notifyObservers(EventAplicacao event)
    {
        if (event != null)
        {
            // Matching is by exact class name. An event of a subclass of EventAplicacao reaches
            // only handlers whose parameter is that subclass, not handlers declaring
            // EventAplicacao.
            ArrayList<ClasseMetodo> lista = this.observers.get(event.getClass().getName());

            if (lista != null)
            {
                for (int i = 0; i < lista.size(); i++)
                {
                    // Each invocation is guarded on its own, so a reflection failure in one
                    // handler is printed and dispatch continues with the next one.
                    try {
                        ClasseMetodo classeMetodo = lista.get(i);
                        if (classeMetodo != null)
                        {
                            classeMetodo.Metodo.invoke(classeMetodo.Classe, event);
                        }

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Pairs a handler method with the object it is invoked on.
     */
    private class ClasseMetodo
    {
        Method Metodo;
        Object Classe;

        public ClasseMetodo(Method m, Object g)
        {
            this.Metodo = m;
            this.Classe = g;
        }
    }
}
