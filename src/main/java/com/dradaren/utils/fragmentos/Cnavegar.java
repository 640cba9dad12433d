/*
 * Wraps FragmentManager transactions for adding, replacing and removing fragments in a container
 * view. The add variants that call addToBackStack can be undone with Back; the replace variants
 * and CambiarFragmentoNorm record no history. Commits are asynchronous, except in
 * CambiarFragmentoNorm, which executes pending transactions immediately.
 */
package com.dradaren.utils.fragmentos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class Cnavegar {
	public void CambiarFragmento(int idContenedor, Fragment fragmento, String idFragmento,FragmentManager frmManager) {
		FragmentTransaction ft = frmManager.beginTransaction();
		ft.add(idContenedor, fragmento, idFragmento);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void EliminarFragmento(Fragment fragmento, FragmentManager frmManager) {
		try {
			// popBackStack is asynchronous and reverses the last recorded transaction. The
			// lifecycle callbacks below run directly on the fragment before its removal is
			// committed.
			frmManager.popBackStack();
			FragmentTransaction ft = frmManager.beginTransaction();
			fragmento.onDestroyView();
			fragmento.onDestroy();
			fragmento.onDetach();
			ft.remove(fragmento);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void RemplazarFragmento(int idContenedor, Fragment fragmento, String idFragmento,FragmentManager frmManager) {
		FragmentTransaction ft = frmManager.beginTransaction();
		ft.replace(idContenedor, fragmento, idFragmento);
		ft.commit();
	}
	
	public void RemplazarFragmentoAnimacion(int idContenedor, Fragment fragmento, String idFragmento,FragmentManager frmManager, int animacionInicial, int AnimacionFinal) {
		FragmentTransaction ft = frmManager.beginTransaction();
		ft.setCustomAnimations(animacionInicial, AnimacionFinal);
		ft.replace(idContenedor, fragmento, idFragmento);
		ft.commit();
	}
	
	public void CambiarFragmentAnim(int idContenedor, Fragment fragmento, String idFragmento,FragmentManager frmManager, int animacion) {
		FragmentTransaction ft = frmManager.beginTransaction();
		// An exit animation of 0 means no animation for the outgoing fragment.
		ft.setCustomAnimations(animacion, 0);
		ft.add(idContenedor, fragmento, idFragmento);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void CambiarFragmentoNorm(int idContenedor, Fragment fragmento, String idFragmento,FragmentManager frmManager){
		FragmentTransaction ft = frmManager.beginTransaction();
		ft.add(idContenedor, fragmento, idFragmento);
		ft.commit();
		// Runs the commit now, so the fragment is attached and can be found by its tag as soon as
		// this method returns.
		frmManager.executePendingTransactions();
	}
}
