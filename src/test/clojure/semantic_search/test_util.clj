(ns semantic-search.test-util
  "What the tests share: the module loaded as its host loads it, the database, and tables of a test's own."
  (:require [clojure.test :as t]
            [metabase.api-routes.core]))

(def test-namespaces
  '[semantic-search.loading-test semantic-search.index-metadata-test
    semantic-search.pgvector-api-test semantic-search.repair-test])

(def pgvector {:connection-uri (System/getProperty "pgvector.jdbc.url")})

(def model {:provider "ollama" :model-name "all-minilm" :vector-dimensions 384})

(def documents
  [{:model "card" :id 1 :name "Revenue" :searchable_text "monthly revenue by sales region"}
   {:model "card" :id 2 :name "Kittens" :searchable_text "photos of cute cats and kittens"}
   {:model "dashboard" :id 3 :name "Weather" :searchable_text "rainfall and temperature forecast"}])

(defn fresh-index-metadata
  "The default index-metadata with table names of this test's own."
  []
  (let [prefix (str "t" (System/nanoTime))]
    {:version "2"
     :metadata-table-name (str prefix "_metadata")
     :control-table-name (str prefix "_control")
     :gate-table-name (str prefix "_gate")
     :index-table-qualifier (str prefix "_%s")}))

(defn test-vars []
  (apply require test-namespaces)
  (for [ns test-namespaces
        v (sort-by (comp :line meta) (vals (ns-interns ns)))
        :when (:test (meta v))]
    v))

(defn failures
  "Runs a test var; its failures and errors, as text."
  [v]
  (let [problems (atom [])]
    (binding [t/report (fn [m]
                         (when (#{:fail :error} (:type m))
                           (swap! problems conj (str (t/testing-contexts-str) " " (:message m)
                                                     " expected: " (pr-str (:expected m))
                                                     " actual: " (pr-str (:actual m))))))]
      (t/test-var v))
    @problems))
