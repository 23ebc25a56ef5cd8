/*
 * Handles a tap on an invoice row by starting an asynchronous download of its PDF into
 * DataStore.downloadDir. If the invoice is not downloadable, or no free file name can be found, it
 * shows a message dialog instead. The tapped invoice carries the chosen directory in its badge and
 * the file name in its extra, and is sent as the request. A separate MenuItem2 copies those two
 * values and names the INVOICE_FILE screen as the navigation target.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.Invoice;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

class InvoiceItemClickListener implements AdapterView.OnItemClickListener {

    private final InvoiceListAdapter adapter;

    final ScreenNavigator presenter;

    InvoiceItemClickListener(ScreenNavigator presenter, InvoiceListAdapter adapter) {
        this.presenter = presenter;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Invoice invoice = (Invoice) this.adapter.getItem(position);
        // Only the text "false", in any letter case, blocks the download; any other value,
        // including an empty string, goes on.
        if (!invoice.getDownloadable().equalsIgnoreCase("false")) {
            ServiceInvokerTask task = new ServiceInvokerTask(this.presenter.activity);
            try {
                invoice.setExtra(String.valueOf(invoice.getInvoiceNumber()) + ".pdf");
                invoice.setBadge(DataStore.downloadDir);
                // Counts the numbered names tried; it stays 0 when the plain name is free.
                int i = 0;
                File file = new File(invoice.getBadge(), invoice.getExtra());
                // Find a free file name, giving up after 100 attempts
                while ((file.exists()) && (i < 100)) {
                    i++;
                    // Example: for invoice 123 with "123.pdf" present, this tries "123 (1).pdf",
                    // then "123 (2).pdf", and so on up to "123 (100).pdf".
                    invoice.setExtra(invoice.getInvoiceNumber() + " (" + i + ")" + ".pdf");
                    file = new File(invoice.getBadge(), invoice.getExtra());
                }
                // The file still exists here only when the plain name and all 100 numbered names
                // are taken.
                if (!file.exists()) {
                    MenuItem2 requestItem = new MenuItem2();
                    requestItem.setExtra(invoice.getExtra());
                    requestItem.setBadge(invoice.getBadge());
                    requestItem.setScreen(Screen.INVOICE_FILE);
                    task.action = ApiAction.DOWNLOAD_INVOICE;
                    // The invoice is the request, carrying the number and the chosen path, while
                    // requestItem is where navigation goes once the task ends.
                    task.request = invoice;
                    task.target = requestItem;
                    task.targetDirection = NavigationDirection.FORWARD;
                    // Reads the token from the current session's user, so a logged-in session is
                    // needed at this point.
                    task.authToken = presenter.appState.getSession().getUser().getAuthToken();
                    task.execute(new MainActivity[]{presenter.activity});
                    // The wait dialog is shown after execute has been called.
                    presenter.showDialog(DialogType.WAIT, "Operazione in corso...");
                } else {
                    presenter.showDialog(DialogType.MESSAGE, "Sono stati rilevati molti download dello stesso file. Verificare nella cartella download, eliminare quelli non necessari e riprovare.");
                }
            } catch (Exception e) {
            }
        } else {
            presenter.showDialog(DialogType.MESSAGE, "Documento non disponibile on-line");
        }
    }
}
