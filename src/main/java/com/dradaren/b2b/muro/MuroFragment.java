/*
 * Shows a paged wall of posts and events in a list, with one spinner choosing a day slot (before
 * today, today, tomorrow and the three days after) and another choosing a content filter. A choice
 * in either spinner clears the list and starts a request through
 * CallsWebServices.generarCookieThread, naming traerMuro, whose TraerTimeline task posts fecha,
 * pag and filtro and parses the JSON reply into ObjMuro items. Each page is appended to
 * objetos_descargados, which AdapterMuro shares, and rellenar_datos then installs a scroll
 * listener that, at the bottom of the list, waits briefly in LoadNextPage and fetches the next
 * page while the last page was non-empty. The fields fecha_php, pagina, filtro and the pulsado
 * flags are the shared state every step reads, and onCreateView must fill the day table before the
 * spinners are built.
 */
package com.dradaren.b2b.muro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dradaren.b2b.R;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.views.Datasource;
import com.dradaren.utils.webServices.CallsWebServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MuroFragment extends Fragment {

    /**
     * Request code for the scanner; because abrirScan starts it from the activity rather than from
     * this fragment, the result comes back to the activity's onActivityResult.
     */
    private final static int ZBAR_SCANNER_REQUEST = 0;
    private ArrayAdapter<String> adapter;
    Utils objAcceso = new Utils();
    /**
     * Previous first visible index and visible count from onScroll, compared with the next call to
     * tell forward scrolling from a list that stayed still.
     */
    int mLastFirstVisibleItem;
    int mLastVisibleItemCount;
    View v;
    /**
     * Next page number to request; TraerTimeline sends it as pag, onPostExecute increments it
     * after each non-null reply, and limpiar_pantalla resets it to 1.
     */
    int pagina = 1;
    /**
     * Item count of the latest reply, or 0 after an empty or failed one; LoadNextPage only
     * requests another page while it is above 0.
     */
    int n_nuevos_items = 0;
    /**
     * Index of the last item before the latest page, set by rellenar_datos when a page is appended
     * rather than loaded for a new day or filter.
     */
    int posicion = 0;
    protected Datasource datasource;
    protected final static int PAGESIZE = 10;
    ListView listView;
    Button cargar;
    LinearLayout linear_filtros;
    Spinner spinner;
    Spinner spinner2;
    /**
     * The latest timeline task, kept so limpiar_pantalla and onDestroy can cancel it.
     */
    public TraerTimeline obtener_timeline;
    Utils acceso = new Utils();
    ArrayList<ObjMuro> objetos_descargados;
    public boolean actualizar = false;
    /**
     * Indexed like the day spinner: slot 0 is before today, 1 today, 2 tomorrow, 3 to 5 the
     * following days. dias holds Unix seconds sent as fecha, pag_dias the page reached for each
     * slot and nombre_dias the labels.
     */
    private long[] dias = new long[6];
    private int[] pag_dias = new int[6];
    protected final String[] nombre_dias = new String[6];
    /**
     * Which day slot is active; each pulsamos method leaves only its own flag set, and pulsado0
     * also makes the request send anterior=1. Today starts active.
     */
    boolean pulsado0 = false;
    boolean pulsado1 = true;
    boolean pulsado2 = false;
    boolean pulsado3 = false;
    boolean pulsado4 = false;
    boolean pulsado5 = false;
    String dia;
    ProgressBar cargar_timeline, cargar_timeline_arriba;
    AdapterMuro adapterMuro;
    boolean isLoading;
    ProgressDialog dialog_ce;
    String id_usuario, id_municipio;
    /**
     * Set when a day or filter was just chosen, so the next page rebuilds the adapter and scrolls
     * to the top; rellenar_datos clears it after that first page.
     */
    boolean pulsadoNuevo = false;
    /**
     * Start-of-day time in seconds, as text, sent as fecha; declarar_variables sets it to today's
     * slot.
     */
    String fecha_php;
    int hora_actual;
    /**
     * Becomes true once events or posts were chosen, so a later return to the all filter
     * refetches; an all selection before that does not.
     */
    boolean nuevoTodo = false;
    /**
     * Filter code sent with each request: 0 for all, 9 for events, 8 for posts, as set by the
     * second spinner.
     */
    String filtro;
    /**
     * Counts onScroll calls that moved forward; pulsamos4 resets it.
     */
    int noScroll = 0;
    /**
     * When non-null, crearAdapter puts this item first whenever it builds a new adapter over a
     * non-empty list.
     */
    ObjMuro sitio;

    AQuery aq;

    CPreferencias cp;

    // Vars Full conexion
    protected boolean loading = false;
    /**
     * Progress row added to the bottom of the list while a next page is awaited.
     */
    protected View footerView;
    /**
     * Static so abrirScan and isCameraAvailable can reach the host; it holds the activity of the
     * most recently created view and is null until onCreateView runs.
     */
    static Activity activity;

    FragmentManager fragment_manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        v = inflater.inflate(R.layout.b2b_muro_fragment, container, false);

        activity = getActivity();

        // Must run before addItemsOnSpinner: it fills nombre_dias through calcular_dias, and the
        // spinner labels call substring on those entries.
        declarar_variables();

        aq = new AQuery(activity);

        // No page is fetched directly here; the first load comes from the spinner listeners
        // attached in addItemsOnSpinner.
        addItemsOnSpinner();

        return v;
    }

    public MuroFragment() {

    }

    /**
     * The system recreates fragments through the empty constructor, so on a recreated instance
     * fragment_manager is null.
     */
    @SuppressLint("ValidFragment")
    public MuroFragment(FragmentManager fragment_manager) {

        this.fragment_manager = fragment_manager;

    }

    /**
     * The six day labels follow the order of the dias slots, so spinner position and slot index
     * agree; entries 3 to 5 get their first letter upper-cased, so a weekday name such as monday
     * shows as Monday.
     */
    @SuppressLint("DefaultLocale")
    public void addItemsOnSpinner() {

        List<String> list = new ArrayList<String>();

        list.add(getString(R.string.anteriores));
        list.add(getString(R.string.hoy));
        list.add(getString(R.string.manana));
        list.add(nombre_dias[3].substring(0, 1).toUpperCase()
                + nombre_dias[3].substring(1));
        list.add(nombre_dias[4].substring(0, 1).toUpperCase()
                + nombre_dias[4].substring(1));
        list.add(nombre_dias[5].substring(0, 1).toUpperCase()
                + nombre_dias[5].substring(1));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.b2b_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        List<String> list1 = new ArrayList<String>();
        list1.add(getString(R.string.todo));
        list1.add(getString(R.string.eventos));
        list1.add(getString(R.string.post));

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(),R.layout.b2b_spinner_item, list1);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner2.setAdapter(dataAdapter2);

        // Preselects today; the listener attached next maps labels, not positions, back to a slot.
        spinner.setSelection(1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                // The chosen item is matched by its label text, ignoring case and rebuilt the same
                // way as when the list was filled, to pick the pulsamos method for that slot.
                if (spinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.anteriores))) {
                    pulsamos0();
                }
                if (spinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.hoy))) {
                    pulsamos1();
                }
                if (spinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.manana))) {
                    pulsamos2();
                }
                if (spinner
                        .getSelectedItem()
                        .toString()
                        .equalsIgnoreCase(
                                nombre_dias[3].substring(0, 1).toUpperCase()
                                        + nombre_dias[3].substring(1))) {
                    pulsamos3();
                }
                if (spinner
                        .getSelectedItem()
                        .toString()
                        .equalsIgnoreCase(
                                nombre_dias[4].substring(0, 1).toUpperCase()
                                        + nombre_dias[4].substring(1))) {
                    pulsamos4();
                }
                if (spinner
                        .getSelectedItem()
                        .toString()
                        .equalsIgnoreCase(
                                nombre_dias[5].substring(0, 1).toUpperCase()
                                        + nombre_dias[5].substring(1))) {
                    pulsamos5();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {

                // The all filter sets filtro to 0 but only refetches when nuevoTodo shows another
                // filter was used before; the other two entries always clear the list and refetch
                // for the current day.
                if (spinner2.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.todo))) {

                    filtro = "0";
                    pulsadoNuevo = true;

                    if (nuevoTodo)
                        actualizarDatos(fecha_php);
                }
                if (spinner2.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.eventos))) {
                    nuevoTodo = true;
                    pulsadoNuevo = true;
                    filtro = "9";
                    actualizarDatos(fecha_php);
                }
                if (spinner2.getSelectedItem().toString()
                        .equalsIgnoreCase(getString(R.string.post))) {
                    nuevoTodo = true;
                    pulsadoNuevo = true;
                    filtro = "8";
                    actualizarDatos(fecha_php);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Only with a connection does it start the request, passing this class name, the method name
     * traerMuro and this instance to generarCookieThread; traerMuro is what starts TraerTimeline.
     * Without a connection it shows the comprobar_conexion message and nothing is fetched.
     */
    private void llamarWidget() {

        if (acceso.comprobarConexion(activity)) {
            CallsWebServices.generarCookieThread(getActivity(),
                    "com.dradaren.b2b.muro.MuroFragment", "traerMuro", this);
        } else
            acceso.mostrarMensaje(activity, "comprobar_conexion");
    }

    /**
     * Needs the static activity set by onCreateView. With a camera it opens the scanner limited to
     * QR codes, with the result delivered to that activity under ZBAR_SCANNER_REQUEST; without one
     * it shows the error message.
     */
    public static void abrirScan() {

        if (isCameraAvailable()) {
            Intent intent1 = new Intent(activity, ZBarScannerActivity.class);
            // 64: QR code symbology
            intent1.putExtra("SCAN_MODES", new int[]{64});
            activity.startActivityForResult(intent1, ZBAR_SCANNER_REQUEST);
        } else {
            Utils utils = new Utils();
            utils.mostrarMensaje(activity, "error");
        }

    }

    /**
     * Reports whether the device declares a camera feature; it throws if activity is still null.
     */
    public static boolean isCameraAvailable() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * True when the end of the list is on screen and no next-page wait is running. For example
     * first 5 with 5 visible and total 10 gives 5 + 5 == 10; the last child must also end within
     * the list height, so a partly cut-off last row does not count.
     */
    protected boolean load(int first, int pvisible, int total) {

        boolean bottomReached = first + pvisible == total;
        boolean ya_ha_cargado = false;

        if (bottomReached && listView.getChildAt(pvisible - 1) != null
                && listView.getChildAt(pvisible - 1).getBottom() <= listView
                .getHeight()) {
            ya_ha_cargado = true;
        }

        return ya_ha_cargado && !loading;
    }

    /**
     * Each pulsamos method follows the same steps for its slot: clear the list, mark pulsadoNuevo,
     * make its flag the only one set, point fecha_php at dias for that slot and request page 1.
     */
    protected void pulsamos5() {
        limpiar_pantalla();
        pulsadoNuevo = true;
        pulsado5 = true;
        pulsado1 = false;
        pulsado2 = false;
        pulsado3 = false;
        pulsado4 = false;
        pulsado0 = false;
        fecha_php = String.valueOf(dias[5]);
        llamarWidget();
    }

    private void crearAdapter(ArrayList<ObjMuro> array) {

        // The footer shown by the scroll listener is dropped now that a page has arrived.
        listView.removeFooterView(footerView);

        // Appending a page only needs a notify, because the adapter holds the same list object
        // that onPostExecute appended to. A new day or filter (pulsadoNuevo) builds a fresh
        // adapter instead.
        if (!pulsadoNuevo && array != null && array.size() > 0
                && adapterMuro != null) {
            adapterMuro.notifyDataSetChanged();
        } else {
            // The item is inserted into the passed list itself, which is objetos_descargados, so
            // it stays at index 0 for later appends.
            if (array != null && array.size() > 0 && sitio != null)
                array.add(0, sitio);

            adapterMuro = new AdapterMuro(array, getActivity());
            // Before API 19, a ListView only accepts footers later if one was present when
            // setAdapter ran; adding it around setAdapter keeps the addFooterView in the scroll
            // listener working there.
            setIsLoading(true);
            listView.setAdapter(adapterMuro);
            setIsLoading(false);
        }

    }

    /**
     * Same steps for slot 4; it also resets noScroll.
     */
    protected void pulsamos4() {
        limpiar_pantalla();
        pulsadoNuevo = true;
        pulsado4 = true;
        fecha_php = String.valueOf(dias[4]);
        noScroll = 0;
        llamarWidget();
        pulsado1 = false;
        pulsado2 = false;
        pulsado3 = false;
        pulsado0 = false;
        pulsado5 = false;
    }

    protected void pulsamos3() {
        limpiar_pantalla();
        pulsadoNuevo = true;
        pulsado3 = true;
        fecha_php = String.valueOf(dias[3]);
        llamarWidget();
        pulsado1 = false;
        pulsado2 = false;
        pulsado0 = false;
        pulsado4 = false;
        pulsado5 = false;
    }

    protected void pulsamos2() {
        limpiar_pantalla();
        pulsadoNuevo = true;
        pulsado2 = true;
        fecha_php = String.valueOf(dias[2]);

        llamarWidget();
        pulsado1 = false;
        pulsado0 = false;
        pulsado3 = false;
        pulsado4 = false;
        pulsado5 = false;

    }

    protected void pulsamos1() {
        limpiar_pantalla();
        pulsadoNuevo = true;
        pulsado1 = true;
        fecha_php = String.valueOf(dias[1]);
        llamarWidget();
        pulsado0 = false;
        pulsado2 = false;
        pulsado3 = false;
        pulsado4 = false;
        pulsado5 = false;
    }

    /**
     * Same steps for slot 0, whose date is one second before today's start; pulsado0 makes
     * TraerTimeline send anterior=1.
     */
    protected void pulsamos0() {
        pulsadoNuevo = true;
        limpiar_pantalla();
        pulsado0 = true;
        fecha_php = String.valueOf(dias[0]);
        llamarWidget();
        pulsado1 = false;
        pulsado2 = false;
        pulsado3 = false;
        pulsado4 = false;
        pulsado5 = false;
    }

    /**
     * The old list is emptied before being replaced, so the adapter still bound to it shows no
     * rows. Paging restarts at page 1, and a page still loading for the old day or filter is
     * cancelled.
     */
    private void limpiar_pantalla() {
        // Does nothing before declarar_variables has created the list.
        if (objetos_descargados != null) {
            // Cancelling first keeps the old request's onPostExecute, which AsyncTask skips after
            // cancel, from appending old items to the new list.
            if (obtener_timeline != null)
                obtener_timeline.cancel(true);
            objetos_descargados.clear();
            objetos_descargados = new ArrayList<ObjMuro>();
            // An empty list always takes crearAdapter's rebuild branch, so the view is bound to a
            // fresh empty adapter over the new list, and pages later appended to that same list
            // only need a notify.
            crearAdapter(objetos_descargados);
            pagina = 1;
            posicion = 0;
            n_nuevos_items = 0;
        }
    }

    private void declarar_variables() {

        spinner = (Spinner) v.findViewById(R.id.spinner);
        spinner2 = (Spinner) v.findViewById(R.id.spinner2);
        listView = (ListView) v.findViewById(R.id.lista);
        cargar = (Button) v.findViewById(R.id.cargar);

        cargar_timeline = (ProgressBar) v.findViewById(R.id.cargar_timeline);
        cargar_timeline_arriba = (ProgressBar) v
                .findViewById(R.id.cargar_timeline_arriba);
        linear_filtros = (LinearLayout) v.findViewById(R.id.linear_filtros);
        objetos_descargados = new ArrayList<ObjMuro>();

        // Fills dias and nombre_dias before fecha_php reads today's slot.
        calcular_dias();

        fecha_php = String.valueOf(dias[1]);
        cp = new CPreferencias(getActivity(),
                MisPreferencias.NOMBREPREFERENCIAS);
        id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
        id_municipio = cp.getString(MisPreferencias.ID_MUNICIPIO);
        activity = getActivity();
        // The footer is inflated without a parent so it can be added to and removed from the list
        // repeatedly.
        LayoutInflater lf = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        footerView = lf.inflate(R.layout.b2b_footer, null, false);

        datasource = Datasource.getInstance();
    }

    /**
     * Builds the six day slots from the start of the current local day. Formatting now as
     * dd/MM/yyyy and parsing it back drops the time of day, giving midnight T in seconds; the
     * slots become T - 1, T, T + 86400, T + 172800, T + 259200 and T + 345600. If parsing fails T
     * stays 0.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    private void calcular_dias() {

        Date c = new Date(1000 * (System.currentTimeMillis() / 1000));
        @SuppressWarnings("deprecation")
        String fecha = DateFormat.format("dd/MM/yyyy", c).toString();
        SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");

        long timeHoy = 0;
        try {

            Date d = sf.parse(fecha);
            Calendar cal = Calendar.getInstance();

            // Keeps the current hour, 0 to 23, from the device clock.
            hora_actual = cal.get(Calendar.HOUR_OF_DAY);

            timeHoy = d.getTime() / 1000;
        } catch (ParseException exception) {
            exception.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        long time = timeHoy;
        long aux = timeHoy;

        // aux walks one day ahead of the slot being filled: slot 1 sets it to tomorrow, and each
        // later slot takes aux and then advances it by 86400 seconds.
        for (int i = 0; i < 6; i++) {
            pag_dias[i] = 1;

            if (i == 0) {
                dias[0] = time - 1;
            }
            nombre_dias[0] = acceso.getStringResourceByName(getActivity(),
                    "anteriores");

            if (i == 1) {
                dias[1] = time;
                aux = (time + (86400));
                nombre_dias[1] = acceso.getStringResourceByName(getActivity(),
                        "hoy");
            }

            if (i > 1) {

                if (i == 2)
                    nombre_dias[2] = acceso.getStringResourceByName(
                            getActivity(), "manana");

                if (i > 2) {
                    // The label is computed from aux before the slot stores it, so slots 3 to 5
                    // are named with the full weekday of the date they hold.
                    Date df = new Date(1000 * (aux));
                    @SuppressWarnings("deprecation")
                    String dia_semana = DateFormat.format("EEEE", df)
                            .toString();
                    nombre_dias[i] = dia_semana;
                }

                dias[i] = (aux);
                aux = (aux + (86400));
            }

        }
    }

    /**
     * Fetches one page for fecha_php, pagina and filtro; onPostExecute appends it to
     * objetos_descargados. The fields are read on the background thread.
     */
    public class TraerTimeline extends AsyncTask<Context, Void, ArrayList<ObjMuro>> {

        @Override
        protected void onPreExecute() {

            // Skipped when the fragment is detached, so no progress bars are shown for a request
            // whose host is gone.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        cargar_timeline_arriba.setVisibility(View.VISIBLE);
                        cargar_timeline.setVisibility(View.VISIBLE);
                    }
                });
            }

        }

        @Override
        protected ArrayList<ObjMuro> doInBackground(Context... params) {

            ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

            Log.v("MuroFragment.fecha", fecha_php);
            Log.v("MuroFragment.pagina", String.valueOf(pagina));

            data.add(new BasicNameValuePair("fecha", fecha_php));
            data.add(new BasicNameValuePair("pag", String.valueOf(pagina)));
            data.add(new BasicNameValuePair("filtro", filtro));
            data.add(new BasicNameValuePair("language", "1"));
            // anterior is 1 only for the before-today slot.
            if (pulsado0)
                data.add(new BasicNameValuePair("anterior", String.valueOf(1)));
            else
                data.add(new BasicNameValuePair("anterior", String.valueOf(0)));

            // Parsear JSON
            CallsWebServices.getInstance();
            // A null reply marks a failed request and yields a null result below, which
            // onPostExecute treats differently from an empty page.
            JSONArray jRoot = CallsWebServices.postTOjsonCodeIgniter(
                    getActivity(),
                    Enumerados.UrlApiCodeIgniter
                            + "/muro/getMuro", data, false);

            // This page alone. The list the adapter shows is only changed on the UI thread.
            ArrayList<ObjMuro> resultado = new ArrayList<ObjMuro>();

            if (jRoot != null) {

                // Any exception while parsing, including a non-numeric tipo or id or a missing
                // key, ends the loop; the items parsed before it are still returned.
                try {
                    if (jRoot.length() == 0) {
                        n_nuevos_items = 0;
                    }
                    for (int x = 0; x < jRoot.length(); x++) {

                        // n_nuevos_items becomes the page size, or 0 for an empty page, and
                        // LoadNextPage uses it to decide whether to fetch again.
                        n_nuevos_items = jRoot.length();

                        JSONObject jsonObject = jRoot.getJSONObject(x);
                        ObjMuro objMuro = new ObjMuro();

                        objMuro.setTipoMuro(Integer.parseInt(jsonObject.getString("tipo")));

                        // Only MURO_ELEMENTO_POST and MURO_ELEMENTO_EVENTOS_SITIOS are parsed
                        // further. Any other tipo is still appended as an item with only its type set.
                        switch (Integer.parseInt(jsonObject.getString("tipo"))) {
                            case Enumerados.MURO_ELEMENTO_POST:

                                objMuro = parserPost(objMuro, jsonObject);
                                break;
                            case Enumerados.MURO_ELEMENTO_EVENTOS_SITIOS:

                                objMuro = parserEventosSitios(objMuro, jsonObject);
                                break;
                            default:
                                break;
                        }

                        resultado.add(objMuro);

                    }

                } catch (Exception Ex) {
                }
            } else {
                n_nuevos_items = 0;
                resultado = null;
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(ArrayList<ObjMuro> cDatos_re) {

            cargar_timeline.setVisibility(View.GONE);
            if (dialog_ce != null)
                dialog_ce.dismiss();
            cargar_timeline_arriba.setVisibility(View.GONE);
            cargar_timeline.setVisibility(View.GONE);
            actualizar = true;

            // The page is appended to the items already downloaded, so from here on cDatos_re
            // holds every item downloaded so far for the current day and filter.
            if (cDatos_re != null) {
                // pagina only advances on a non-null reply, so a failed request leaves the same
                // page to be asked for next time.
                pagina += 1;
                objetos_descargados.addAll(cDatos_re);
                cDatos_re = objetos_descargados;
            }

            // A failed request redraws whatever was already downloaded, or leaves the screen as it
            // is when nothing was.
            if (cDatos_re == null) {
                n_nuevos_items = 0;
                if (objetos_descargados != null
                        & objetos_descargados.size() > 0) {
                    rellenar_datos(objetos_descargados);
                } else
                    return;
            } else {

                // This size counts everything downloaded for the current day and filter, so the
                // cargar button shows only when that is still nothing. Example: two pages of 10
                // then an empty page gives size 20 and pagina 4; the list is redrawn, cargar
                // hidden, and no further automatic load follows because n_nuevos_items is 0.
                if (cDatos_re.size() == 0)
                {
                    cargar.setVisibility(View.VISIBLE);
                    n_nuevos_items = 0;

                } else {
                    rellenar_datos(cDatos_re);
                    cargar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads id, all image URLs, description, the author name into sitio, title and an avatar URL
     * given directly as a string; a missing key or non-numeric id throws to the caller's catch.
     */
    public ObjMuro parserPost(ObjMuro objMuro, JSONObject jsonObject) throws JSONException {

        objMuro.setId(Integer.parseInt(jsonObject.getString("id")));
        traerArrayImagenes(objMuro, jsonObject.getJSONArray("imagenes"),
                1);
        objMuro.setDescripcion(jsonObject.getString("descripcion"));
        objMuro.setSitio(jsonObject.getString("nombreautor"));
        objMuro.setTitulo(jsonObject.getString("titulo"));
        objMuro.setAvatar(jsonObject.getString("avatar"));
        return objMuro;
    }

    /**
     * Like parserPost, but the sitio name comes from sitio, inicio is stored as an integer date,
     * and the avatar is the first imagen of the avatar array, read through traerArrayImagenes with
     * tipo 2.
     */
    public ObjMuro parserEventosSitios(ObjMuro objMuro, JSONObject jsonObject) throws JSONException {

        objMuro.setId(Integer.parseInt(jsonObject.getString("id")));
        traerArrayImagenes(objMuro, jsonObject.getJSONArray("imagenes"),
                1);
        objMuro.setDescripcion(jsonObject.getString("descripcion"));
        objMuro.setSitio(jsonObject.getString("sitio"));
        objMuro.setTitulo(jsonObject.getString("titulo"));
        objMuro.setFecha(Integer.parseInt(jsonObject.getString("inicio")));
        traerArrayImagenes(objMuro, jsonObject.getJSONArray("avatar"), 2);
        return objMuro;
    }

    /**
     * tipo 1 stores all image URLs, and any other tipo stores only the first as avatar. An empty
     * array leaves the avatar unset. A malformed entry stops collection, and the URLs gathered
     * before it are kept.
     */
    public void traerArrayImagenes(ObjMuro obj_muro, JSONArray imagenes, int tipo) throws JSONException {
        ArrayList<String> array_imgs = new ArrayList<String>();
        if (imagenes != null) {
            try {
                JSONObject photoObject;
                for (int x = 0, len = imagenes.length(); x < len; x++) {
                    photoObject = imagenes.getJSONObject(x);
                    array_imgs.add(photoObject.getString("imagen"));
                }
            } catch (Exception Ex) {
            }
        }

        if (tipo == 1)
            obj_muro.setImagenes(array_imgs);
        else if (array_imgs.size() > 0)
            obj_muro.setAvatar(array_imgs.get(0));

        if (array_imgs.size() > 0) {
            String cadena = array_imgs.get(0);
        }
    }

    /**
     * Shows the downloaded list and records the page reached for the active day slot, then
     * installs the paging scroll listener.
     */
    void rellenar_datos(ArrayList<ObjMuro> descar) {
        if (descar != null && descar.size() > 0) {

            if (descar != null) {
                crearAdapter(descar);
            }

            // For the active slot, pag_dias records the next page to request.
            if (pulsado0)
                pag_dias[0] = pagina;
            if (pulsado1)
                pag_dias[1] = pagina;
            if (pulsado2)
                pag_dias[2] = pagina;
            if (pulsado3)
                pag_dias[3] = pagina;
            if (pulsado4)
                pag_dias[4] = pagina;
            if (pulsado5)
                pag_dias[5] = pagina;

            // The first page after a new choice scrolls to the top and clears pulsadoNuevo, so
            // later pages take crearAdapter's notify branch.
            if (pulsadoNuevo) {
                listView.setSelectionAfterHeaderView();
                pulsadoNuevo = false;
            } else {
                // posicion is the index of the last item before the new page: 20 items with 10 new
                // gives 9.
                posicion = descar.size() - n_nuevos_items - 1;
            }

        }

        // The listener is set on every call, even with an empty list, each time replacing the
        // previous one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView,
                                             int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int pvisible,
                                 int total) {

                // loading stays true until LoadNextPage finishes, so the repeated onScroll calls
                // while at the bottom start only one wait. The footer is removed before being
                // added so it never appears twice.
                if (load(first, pvisible, total)) {

                    loading = true;
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView, null, false);
                    new LoadNextPage().execute("");
                }

                // noScroll grows when the first visible index moves down, or when it stays put and
                // more rows become visible.
                if (mLastFirstVisibleItem <= first) {
                    if (mLastFirstVisibleItem < first) {
                        noScroll += 1;
                    } else if (mLastVisibleItemCount < pvisible) {
                        noScroll += 1;
                    } else if (mLastVisibleItemCount > pvisible) {
                    }
                }
                mLastFirstVisibleItem = first;
                mLastVisibleItemCount = pvisible;

            }

        });
    }

    /**
     * Waits 1.5 seconds off the UI thread while the footer shows, then on the UI thread hides the
     * footer, clears loading and, if the last page had items, requests the next one through
     * recargarDatos; an empty last page ends automatic paging.
     */
    protected class LoadNextPage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            listView.removeFooterView(footerView);
            loading = false;

            if (n_nuevos_items > 0)
                recargarDatos(true, fecha_php);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (dialog_ce != null)
            dialog_ce.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps the task's onPostExecute, which touches this fragment's views, from
        // running after the fragment is destroyed.
        if (obtener_timeline != null
                && obtener_timeline.getStatus() == AsyncTask.Status.RUNNING) {
            obtener_timeline.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Goes through the same connection check and request path as llamarWidget without clearing
     * anything, so the request uses the current fecha_php field, pagina and filtro and its page is
     * appended.
     */
    public void recargarDatos(boolean comp, String fecha_php) {

        if (acceso.comprobarConexion(activity)) {
            CallsWebServices.generarCookieThread(getActivity(),
                    "com.dradaren.b2b.muro.MuroFragment", "traerMuro", this);
        } else
            acceso.mostrarMensaje(activity, "comprobar_conexion");
    }

    /**
     * Creates a fresh task on each call, since an AsyncTask instance can run only once;
     * obtener_timeline keeps the latest so it can be cancelled.
     */
    public void traerMuro() {

        obtener_timeline = new TraerTimeline();
        obtener_timeline.execute(activity);
    }

    /**
     * Clears the list and refetches page 1 for the current fecha_php field and filtro; the second
     * spinner calls it after changing filtro.
     */
    public void actualizarDatos(String fecha_php) {

        limpiar_pantalla();

        llamarWidget();
    }

    /**
     * Returns to the today slot with the same steps as pulsamos1.
     */
    public void recargarActualizar(String fecha_php) {
        limpiar_pantalla();

        pulsadoNuevo = true;
        pulsado1 = true;
        this.fecha_php = String.valueOf(dias[1]);
        llamarWidget();
        pulsado0 = false;
        pulsado2 = false;
        pulsado3 = false;
        pulsado4 = false;
        pulsado5 = false;
    }

    /**
     * Adds or removes the footer and records the state in isLoading; crearAdapter wraps setAdapter
     * in a true then false pair.
     */
    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Binds ObjMuro items to rows. It keeps the list it was given, not a copy, so items appended
     * to that list appear after notifyDataSetChanged; item ids are just positions.
     */
    public class AdapterMuro extends BaseAdapter {

        private ArrayList<ObjMuro> listaRecursos;

        private Context context;

        AQuery aq;

        public AdapterMuro(ArrayList<ObjMuro> listaSitios, Context context) {
            listaRecursos = listaSitios;
            this.context = context;
            this.aq = new AQuery(context);
        }

        public ArrayList<ObjMuro> getListaSitios() {
            return listaRecursos;
        }

        public void setListaSitios(ArrayList<ObjMuro> listaSitios) {
            this.listaRecursos = listaSitios;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            return listaRecursos.size();
        }

        @Override
        public Object getItem(int position) {
            return listaRecursos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            AQuery aq = new AQuery(context);

            ViewHolder viewH;

            // Rows are inflated once and reused; the ViewHolder stored as the tag saves the
            // findViewById lookups on reuse.
            if (convertView == null) {
                viewH = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.b2b_fila_muro, parent, false);

                viewH.tv_titulo = (TextView) convertView
                        .findViewById(R.id.titulo);
                viewH.tv_subtitulo = (TextView) convertView
                        .findViewById(R.id.descripcion);
                viewH.empresa = (TextView) convertView
                        .findViewById(R.id.empresa);
                viewH.foto = (ImageView) convertView.findViewById(R.id.foto);
                viewH.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                viewH.linear = (LinearLayout) convertView.findViewById(R.id.linear);

                convertView.setTag(viewH);
            } else {
                viewH = (ViewHolder) convertView.getTag();
            }

            if (listaRecursos.get(position).getTitulo() != null)
                viewH.tv_titulo.setText(listaRecursos.get(position).getTitulo());

            if (listaRecursos.get(position).getDescripcion() != null) {
                // Descriptions under 155 characters show in full; longer ones are cut to the first
                // 154 and given an ellipsis, so a 200-character text shows as 157 characters.
                if (listaRecursos.get(position).getDescripcion().length() < 155) {
                    viewH.tv_subtitulo.setText(listaRecursos.get(position).getDescripcion());
                } else {
                    viewH.tv_subtitulo.setText(listaRecursos.get(position).getDescripcion()
                            .substring(0, 154) + "...");
                }
            }

            if (listaRecursos.get(position).getSitio() != null)
                viewH.empresa.setText(listaRecursos.get(position).getSitio());

            // Avatar and photo are loaded by AQuery with memory and file caching, scaled to a
            // target width of 400, with no fallback image.
            if (listaRecursos.get(position).getAvatar() != null)
                aq.id(viewH.avatar).image(listaRecursos.get(position).getAvatar(), true, true, 400, 0);

            // The photo shows only when there is a first image URL and it is not the text no,
            // compared ignoring case; otherwise it is hidden.
            if (listaRecursos.get(position).getImagenes() != null && listaRecursos.get(position).getImagenes().size() > 0 && !listaRecursos.get(position).getImagenes().get(0).equalsIgnoreCase("no")) {
                aq.id(viewH.foto).image(listaRecursos.get(position).getImagenes().get(0), true, true, 400, 0);
                viewH.foto.setVisibility(View.VISIBLE);
            } else
                viewH.foto.setVisibility(View.GONE);

            // A new listener is set on every bind, capturing this position, so a reused row opens
            // the item it now shows.
            viewH.linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only events open a detail screen. ObjMuro must implement Serializable to be
                    // passed as the extra.
                    if (listaRecursos.get(position).getTipoMuro() == Enumerados.MURO_ELEMENTO_EVENTOS_SITIOS) {
                        Intent intent = new Intent(getActivity(), FichaEvento.class);
                        intent.putExtra("evento", listaRecursos.get(position));
                        getActivity().startActivity(intent);
                    }
                }
            });

            return convertView;
        }

    /**
     * Holds the views of one row between binds.
     */
    public class ViewHolder {

        TextView tv_titulo;
        TextView tv_subtitulo;
        TextView empresa;
        ImageView foto;
        ImageView avatar;
        LinearLayout linear;

    }

}
}
