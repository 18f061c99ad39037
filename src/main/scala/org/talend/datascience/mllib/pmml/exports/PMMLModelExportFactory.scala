package org.talend.datascience.mllib.pmml.exports

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel

object PMMLModelExportFactory {

  /**
   * The export of a trained model; its pmml is the PMML document.
   */
  def createPMMLModelExport(model: NaiveBayesRegularRecordsModel, description: String): PMMLModelExport =
    new NaiveBayesPMMLModelExport(model, description)
}
