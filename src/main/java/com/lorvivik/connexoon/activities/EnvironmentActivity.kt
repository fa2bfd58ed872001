package com.lorvivik.connexoon.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonServer
import com.lorvivik.connexoon.manager.LocalPreferenceManager

/**
 * The hidden server picker: lists the known servers (and the stored one when it is none of them);
 * a tap stores the chosen server and closes the picker.
 */
class EnvironmentActivity : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val servers = LinkedHashMap(ConnexoonServer.SERVERS)
        val selected = LocalPreferenceManager.getInstance().selectedServer ?: Connexoon.serverUrl[0]
        if (selected !in servers.values) servers["Custom"] = selected
        val urls = servers.values.toList()
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            servers.map { "${it.key}: ${it.value}" })
        list.setItemChecked(urls.indexOf(selected), true)
        list.setOnItemClickListener { _, _, position, _ ->
            LocalPreferenceManager.getInstance().selectedServer = urls[position]
            Connexoon.serverUrl = arrayOf(urls[position])
            finish()
        }
        setContentView(list)
    }
}
