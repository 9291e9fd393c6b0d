;; The host's part, end to end: load the module, index a few documents, search them, repair the gate and delete.
;; Needs the two stand-ins running (stubs/start). The search string may be given as the first argument.
(require 'metabase.api-routes.core)
(alias 'api 'metabase-enterprise.semantic-search.pgvector-api)
(alias 'index-metadata 'metabase-enterprise.semantic-search.index-metadata)
(alias 'repair 'metabase-enterprise.semantic-search.repair)

(def pgvector {:connection-uri (System/getProperty "pgvector.jdbc.url")})
(def im index-metadata/default-index-metadata)
(def search-string (or (first *command-line-args*) "how much money did we make"))

(def documents
  [{:model "card" :id 1 :name "Revenue by month" :searchable_text "monthly revenue and sales totals"}
   {:model "card" :id 2 :name "New signups" :searchable_text "users who registered this week"}
   {:model "card" :id 3 :name "Churn" :searchable_text "customers who cancelled their subscription"}
   {:model "dashboard" :id 10 :name "Finance" :searchable_text "profit, costs and income overview"}
   {:model "dashboard" :id 11 :name "Support" :searchable_text "open tickets and response times"}])

(defn show-query []
  (let [{:keys [results raw-count]} (api/query pgvector im {:search-string search-string :limit 3})]
    (println (format "query %s: %d rows" (pr-str search-string) raw-count))
    (doseq [{:keys [model id name score]} results]
      (println (format "  %-9s %2d  %-18s %.3f" model id name score)))))

(println "index:" (api/init-semantic-search! pgvector im {:provider "ollama" :model-name "all-minilm" :vector-dimensions 384}))
(println "indexed:" (api/index-documents! pgvector im documents))
(show-query)
(println "gated:" (api/gate-updates! pgvector im documents))
(repair/with-repair-table! pgvector
  (fn [repair-table]
    (println "gated again, all but the last:" (api/gate-updates! pgvector im (butlast documents) :repair-table repair-table))
    (let [lost (repair/find-lost-deletes-by-model pgvector (:gate-table-name im) repair-table)]
      (println "lost deletes:" lost)
      (doseq [[model ids] lost]
        (println "tombstoned:" (api/gate-deletes! pgvector im model ids))))))
(println "deleted:" (api/delete-documents! pgvector im "card" [1]))
(show-query)
