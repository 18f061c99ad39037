package org.talend.datascience.mllib.pmml.exports

import org.dmg.pmml.{Header, PMML}

trait PMMLModelExport {

  /**
   * The PMML document that an export fills; it starts with an empty Header.
   */
  val pmml: PMML = new PMML("4.2", new Header, null)
}
